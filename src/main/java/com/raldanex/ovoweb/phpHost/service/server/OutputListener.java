/*
 * Callback for server output; PhpServer calls it after writing the lines to its log and
 * broadcasting them.
 */
package com.raldanex.ovoweb.phpHost.service.server;

/**
 * Receives a server's output, a few lines at a time, on a background thread.
 */
public interface OutputListener {
	void onOutput(String lines);
}
