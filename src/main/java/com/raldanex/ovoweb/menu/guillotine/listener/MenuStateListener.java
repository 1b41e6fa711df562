/*
 * MenuAnimation calls onOpening just before its open swing starts and onClosed once the close
 * swing ends.
 */
package com.raldanex.ovoweb.menu.guillotine.listener;

/**
 * Told when the guillotine menu starts opening and when it has closed.
 */
public interface MenuStateListener {
    void onOpening();

    void onClosed();
}
