/*
 * Groups two single-method callbacks, one for a start and one for an end.
 */
package com.raldanex.ovoweb.intro.listeners;

public interface IntroListeners {

    interface StartListener {
        void onStart();
    }

    interface EndListener {
        void onEnd();
    }
}
