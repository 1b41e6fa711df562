/*
 * Handler that opens, in the CustomWebView given at construction, the URL stored under the "url"
 * key of each received message's data.
 */
package com.raldanex.ovoweb.webEditor.webView;

import android.os.Handler;
import android.os.Message;

public class UrlMessageHandler extends Handler
{
	private CustomWebView webView;

	public UrlMessageHandler(CustomWebView view)
	{
		webView = view;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		webView.openUrl(msg.getData().getString("url"));
	}
}
