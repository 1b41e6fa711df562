/*
 * Loads a local HTML page in an off-screen WebView and copies the page and each local file it
 * requests into Work_Dir under the app's files directory, also storing the page there as
 * index.html. Progress, errors and the finished page's title go into a private SharedPreferences
 * file for another component to read. Each start command clears Work_Dir before loading, so the
 * folder holds one page at a time.
 */
package com.raldanex.ovoweb.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class HTMLResourceService extends Service {

	/**
	 * Folder of the loaded page; only files beneath it are copied, and copyResources does nothing
	 * while it is null.
	 */
	private String basePath;

	private WebView webView;
	private SharedPreferences.Editor prefsEditor;

	private void destroyWebView() {
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.stopLoading();
		webView.onPause();
		webView.clearHistory();
		webView.setVisibility(View.GONE);
		webView.removeAllViews();
		webView.destroyDrawingCache();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.destroy();
		}
		stopSelf();
	}


	private void copyResources(String url) {

		try {
			File file = new File(url.replace("file://", ""));

			if (!file.exists() || basePath == null) {
				return;
			}

			// Both paths are made canonical and the base gets a trailing separator before the
			// prefix test, so .. segments are resolved and a sibling such as /sdcard/site2 does
			// not pass as inside /sdcard/site.
			File baseDir = new File(basePath).getCanonicalFile();
			file = file.getCanonicalFile();
			String basePrefix = baseDir.getPath().endsWith(File.separator)
					? baseDir.getPath() : baseDir.getPath() + File.separator;
			if (!file.getPath().startsWith(basePrefix)) {
				return;
			}

			String fileDir = file.getParent();
			// A file directly in the base folder has a parent no longer than the base path, giving
			// an empty relative part and a copy straight into Work_Dir.
			fileDir = fileDir.length() > baseDir.getPath().length()
					? fileDir.substring(baseDir.getPath().length()) : "";
			if (!fileDir.isEmpty() && !fileDir.startsWith(File.separator)) {
				fileDir = File.separator + fileDir;
			}

			File destDir = new File(getFilesDir() + "/ovoweb_template/Work_Dir" + fileDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			//Copying files synchronously
			FileUtils.copyFileToDirectory(file, destDir, false);
		} catch (IOException e) {
			// Copy failures are ignored.
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This isn't a bound service.
		return null;
	}

	@Override
	public void onCreate() {
		prefsEditor = getSharedPreferences("html_resources_activity_started", MODE_PRIVATE).edit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent.getBooleanExtra("save_page_cancelled", false)) {
			// A service that has loaded no page has no web view to destroy.
			if (webView != null)
				destroyWebView();
			else
				stopSelf();
			return START_NOT_STICKY;
		}

		String pageURL = intent.getStringExtra("page_path");

		// Set up the web view
		webView = new WebView(this);
		webView.setDrawingCacheEnabled(true);
		// Gives the detached web view a fixed 600 by 400 pixel size.
		webView.measure(600, 400);
		webView.layout(0, 0, 600, 400);
		webView.setPadding(0, 0, 0, 0);
		webView.setInitialScale(100);
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);

		// Report the loading progress through the shared preferences
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Stores raw progress unchanged but only from 21 to 99: 50 drops to 40, passes and
				// is written as 50, while 20 and 100 are dropped.
				newProgress -= 10;

				if ( newProgress > 10 && newProgress < 90 ) {
					prefsEditor.putInt("html_resources_activity_value", newProgress + 10).commit();
				}
			}
		});

		// Copy every requested local resource into the work directory and report the title or errors
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
			                                                  String url) {
				copyResources(url);
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			@TargetApi(21)
			public WebResourceResponse shouldInterceptRequest(WebView view,
			                                                  WebResourceRequest request) {

				copyResources(request.getUrl().getPath());
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clearing the client ends these callbacks, so the title is written once; the
				// appended time makes each written value differ even when a title repeats.
				view.setWebViewClient(null);

				prefsEditor
						.putString("html_resources_activity_title",
								view.getTitle() + ":" + System.currentTimeMillis()).commit();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// -1 in the progress key marks failure.
				prefsEditor.putInt("html_resources_activity_value", -1).commit();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				prefsEditor.putInt("html_resources_activity_value", -1).commit();
			}
		});

		if (pageURL.toLowerCase().contains("file://")) {
			basePath = new File(pageURL.replace("file://", "")).getParent();
		} else {
			basePath = new File(pageURL).getParent();
			pageURL = "file://" + pageURL;
		}

		// The work folder holds one project: the files of the last one go first.
		FileUtils.deleteQuietly(new File(getFilesDir() + "/ovoweb_template/Work_Dir"));
		webView.loadUrl(pageURL);
		// Copies the page file itself; loadUrl returns before loading, and the files the page
		// requests are copied from the intercept callbacks.
		copyResources(pageURL);
		// The editor opens index.html, so the chosen page is stored under that name too.
		try {
			FileUtils.copyFile(new File(pageURL.replace("file://", "")),
					new File(getFilesDir() + "/ovoweb_template/Work_Dir/index.html"));
		} catch (IOException e) {
			prefsEditor.putInt("html_resources_activity_value", -1).commit();
		}

		return START_NOT_STICKY;
	}
}
