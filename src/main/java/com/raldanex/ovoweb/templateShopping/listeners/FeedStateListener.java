package com.raldanex.ovoweb.templateShopping.listeners;

/**
 * Callbacks for showing a feed or its load error, refreshing it and clearing it.
 */
public interface FeedStateListener {

    boolean isFeedShown();

    void showLoadError();

    void showFeed();

    void refresh();

    void clear();
}
