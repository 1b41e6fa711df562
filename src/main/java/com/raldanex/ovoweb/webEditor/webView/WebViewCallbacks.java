/*
 * Declares what a host supplies to the web view layer: title, progress and toolbar updates,
 * showing and hiding full-screen custom views, file chooser, context menu, error page, opening a
 * URL and providing a download listener.
 */
package com.raldanex.ovoweb.webEditor.webView;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import android.webkit.DownloadListener;

public interface WebViewCallbacks
{
	void hideCustomView();


	void setTitle(String title);


	void hideToolbar();


	void showCustomViewWithOrientation(View view, int orientation, WebChromeClient.CustomViewCallback callback);


	void showCustomView(View view, WebChromeClient.CustomViewCallback callback);


	void openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams);


	void onShowContextMenu();


	void setProgress(int newProgress);


	void showErrorPage();


	DownloadListener getDownloadListener();


	void openUrl(String url);
}
