/*
 * Start and end callbacks for a view's show and hide animations.
 */
package com.raldanex.ovoweb.intro.animations;

import android.view.View;

public interface ViewAnimationListener {

    void onShowStart(View view);

    void onShowEnd(View view);

    void onHideStart(View view);

    void onHideEnd(View view);
}
