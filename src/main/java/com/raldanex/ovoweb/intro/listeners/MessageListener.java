/*
 * Callback that receives the tag string of a message.
 */
package com.raldanex.ovoweb.intro.listeners;

public interface MessageListener {

    void onMessage(String tag);
}
