/*
 * Empty start, end, pause and resume hooks that subclasses override selectively.
 */
package com.raldanex.ovoweb.intro.listeners;

public abstract class PageLifecycleCallbacks {

    public void onStart() {
    }

    public void onEnd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
