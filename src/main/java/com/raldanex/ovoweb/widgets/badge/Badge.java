/*
 * The setters return the Badge, so calls can be chained. As a drag goes on, a StateListener
 * receives these constants in order: START, then DRAGGING or DRAGGING_OUT_OF_RANGE on each move,
 * then CANCELED or SUCCEED on release.
 */
package com.raldanex.ovoweb.widgets.badge;

import android.view.View;

/**
 * A count shown over the corner of another view; it can be dragged away to dismiss it.
 */
public interface Badge {

    int STATE_START = 1;
    int STATE_DRAGGING = 2;
    int STATE_DRAGGING_OUT_OF_RANGE = 3;
    int STATE_CANCELED = 4;
    int STATE_SUCCEED = 5;

    Badge setBadgeNumber(int number);

    Badge setBadgeGravity(int gravity);

    Badge setExactMode(boolean exact);

    Badge bindTarget(View target);

    Badge setStateListener(StateListener listener);

    String getBadgeText();

    void hide(boolean animate);

    interface StateListener {
        void onStateChanged(int state, Badge badge, View target);
    }
}
