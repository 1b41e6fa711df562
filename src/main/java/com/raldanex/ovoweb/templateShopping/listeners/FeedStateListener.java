package com.raldanex.ovoweb.templateShopping.listeners;

/**
 * Callbacks for a feed's empty state, progress indicator, refresh and clearing.
 */
public interface FeedStateListener {

    boolean isEmpty();

    void showProgress();

    void hideProgress();

    void refresh();

    void clear();
}
