/*
 * Forwards the scroll view's scroll and over-scroll callbacks to one optional listener, always
 * after the normal NestedScrollView handling has run. With no listener set, the view simply
 * scrolls.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * The editor's vertical scroll; it reports scrolling to the editor fragment.
 */
public class CodeScrollView extends NestedScrollView {
    /**
     * Holds a single listener. Setting another one replaces it, and setting null stops the
     * forwarding.
     */
    private ScrollListener listener;

    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);

        void onOverScrolled(int x, int y, int oldX, int oldY);
    }

    public CodeScrollView(Context context) {
        super(context);
    }

    public CodeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollInterface(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls at once, with no animation. If the position changes, this goes through
     * onScrollChanged and so reaches the listener.
     */
    public void scrollToPosition(int x, int y) {
        scrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) listener.onScrollChanged(x, y, oldX, oldY);
    }

    @Override
    protected void onOverScrolled(int x, int y, boolean clampedX, boolean clampedY) {
        // Read before super.onOverScrolled, so these hold the position from before the call and
        // reach the listener as oldX and oldY.
        int oldX = getScrollX(), oldY = getScrollY();
        super.onOverScrolled(x, y, clampedX, clampedY);
        if (listener != null) listener.onOverScrolled(x, y, oldX, oldY);
    }
}
