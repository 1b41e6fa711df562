package com.raldanex.ovoweb.intro.listeners;

/**
 * Empty defaults, so subclasses override only the steps they need.
 */
public abstract class IntroStepCallbacks {

    /**
     * Called when the step animation starts
     */
    public void onStart() {
    }

    /**
     * Called when the step animation ends
     */
    public void onEnd() {
    }
}
