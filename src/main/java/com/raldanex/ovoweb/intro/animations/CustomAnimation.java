/*
 * Starts a bounce-in on the view tagged "description" inside a page, and does nothing for a page
 * without one.
 */
package com.raldanex.ovoweb.intro.animations;

import android.view.View;

/**
 * Played by the carousel on each page that comes into view: its description bounces in.
 */
public class CustomAnimation {

    public void onNextItemAppear(View page) {
        View description = page.findViewWithTag("description");
        if (description != null) {
            new BounceInAnimation().animate(description).start();
        }
    }
}
