/*
 * Loads a web page in an off-screen WebView, saves it as a web archive in the cache directory when
 * it finishes, and extracts that archive into a timestamped folder under the requested path.
 * Progress and outcome are broadcast with action save_page_update_receiver through one reused
 * Intent. Success and failure both end by destroying the web view and stopping the service, and a
 * start intent with save_page_cancelled deletes the folder and stops early.
 */
package com.raldanex.ovoweb.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.io.FileUtils;
import com.raldanex.ovoweb.webpage.archive.ArchiveReader;
import com.raldanex.ovoweb.webpage.archive.WebArchiveTask;

import java.io.File;
import java.io.IOException;

public class SavePageService extends Service {

	private WebView webView;
	private File tempDir;
	private File archiveFile;
	/**
	 * Reused for every broadcast, so extras such as the last progress value stay on it for later
	 * messages.
	 */
	private Intent broadcastIntent;
	private UpdateNotifier notifier;

	/**
	 * Clears both clients before teardown so they get no more callbacks, destroys the view only on
	 * API 18 and above, and stops the service even when no view exists.
	 */
	private void destroyWebView() {
		if (webView != null) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}

			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.stopLoading();
			webView.onPause();
			webView.clearHistory();
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
			webView.destroyDrawingCache();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webView.destroy();
			}
		}

		stopSelf();
	}

	private void broadcastUpdate(String value) {
		broadcastIntent.putExtra("save_page_update_action", value);
		sendBroadcast(broadcastIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notifier = new UpdateNotifier();
		broadcastIntent = new Intent();
		broadcastIntent.setAction("save_page_update_receiver");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent.getBooleanExtra("save_page_cancelled", false)) {
			if (tempDir != null) {
				FileUtils.deleteQuietly(tempDir);
			}
			destroyWebView();
			return START_NOT_STICKY;
		}

		String pageUrl = intent.getStringExtra("page_url");

		if (!pageUrl.contains("://")) {
			pageUrl = "http://" + pageUrl;
		}

		final String pagePath = intent.getStringExtra("page_path");
		// The folder name carries the current time in milliseconds, so each save command extracts
		// into its own folder.
		tempDir = new File(pagePath + File.separator + "ovoweb_temp_" + System.currentTimeMillis());
		tempDir.mkdirs();
		final boolean desktopMode = intent.getBooleanExtra("desktop_mode", false);
		final boolean javascriptMode = intent.getBooleanExtra("javascript_mode", false);

		// Set up the web view
		webView = new WebView(this);
		notifier.notifyStart();
		webView.setDrawingCacheEnabled(true);
		webView.measure(600, 400);
		webView.layout(0, 0, 600, 400);
		webView.setPadding(0, 0, 0, 0);
		webView.setInitialScale(100);
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(javascriptMode);

		String userAgent;
		// Desktop mode reverses the Mobile and Android tokens in the user agent; mobile mode turns
		// reversed tokens back.
		if (desktopMode) {
			userAgent = webView.getSettings().getUserAgentString().replace("Mobile", "eliboM");
			userAgent = userAgent.replace("Android", "diordnA");
		} else {
			userAgent = webView.getSettings().getUserAgentString().replace("eliboM", "Mobile");
			userAgent = userAgent.replace("diordnA", "Android");
		}

		webView.getSettings().setUserAgentString(userAgent);
		// Wide viewport, overview loading and zoom all follow the desktop flag.
		webView.getSettings().setUseWideViewPort(desktopMode);
		webView.getSettings().setLoadWithOverviewMode(desktopMode);
		webView.getSettings().setSupportZoom(desktopMode);
		webView.getSettings().setBuiltInZoomControls(desktopMode);
		webView.loadUrl(pageUrl);

		// Broadcast the loading progress
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only raw progress from 21 to 99 is broadcast, unchanged: 50 drops to 40, passes
				// and is sent as 50.
				newProgress -= 10;

				if ( newProgress > 10 && newProgress < 90 ) {
					notifier.notifyProgress(newProgress + 10);
				}
			}
		});

		// Save the loaded page as a web archive and extract it into the temp directory
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Clearing the client ends these callbacks, so one load leads to at most one
				// archive.
				view.setWebViewClient(null);

				// Create a temporary file in the cache directory for the web archive
				try {
					// If the cache file cannot be made, the save ends through notifyFailure.
					archiveFile = File.createTempFile("ovo_" + System.currentTimeMillis(), "", getCacheDir());
				} catch (IOException e) {
					notifier.notifyFailure(e.toString());
					return;
				}

				webView.saveWebArchive(archiveFile.getAbsolutePath(), false, new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
						// From API 19 the archive goes to a WebArchiveTask started with the
						// archive and target folder; older releases use an ArchiveReader, which
						// saves under the page title only if loadArchive succeeds.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							new WebArchiveTask(archiveFile, tempDir) {
								@Override
								public void onPageSaved(String name) {
									notifier.notifySuccess();
									// The cached archive is removed once the page is saved.
									if (archiveFile.exists()) {
										archiveFile.delete();
									}
								}

								@Override
								public void onError(String message) {
									notifier.notifyFailure(message);
								}
							}.start();
						} else {
							ArchiveReader reader = new ArchiveReader() {

								@Override
								public void onPageSaved(String name) {
									notifier.notifySuccess();
									if (archiveFile.exists()) {
										archiveFile.delete();
									}
								}

								@Override
								public void onError(String message) {
									notifier.notifyFailure(message);
								}
							};

							if (reader.loadArchive(tempDir, archiveFile)) {
								reader.saveArchive(webView.getTitle());
							}
						}
					}
				});
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				notifier.onFavicon(favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any error from this older callback fails the whole save.
				notifier.notifyFailure(description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// A failed image or other sub-resource leaves the page to be saved without it.
				if (request.isForMainFrame())
					notifier.notifyFailure(request.toString());
				super.onReceivedError(view, request, error);
			}
		});

		return START_NOT_STICKY;
	}

	private class UpdateNotifier {

		public void notifyStart() {
			broadcastUpdate("start_update");
		}

		public void notifyProgress(int progress) {
			broadcastIntent.putExtra("progress_update_value", progress);
			broadcastUpdate("progress_update");
		}

		public void onFavicon(Bitmap favicon) {
		}

		public void notifyFailure(String message) {
			// Deletes everything extracted so far before broadcasting fail_update and shutting
			// down.
			FileUtils.deleteQuietly(tempDir);
			broadcastUpdate("fail_update");
			destroyWebView();
		}

		public void notifySuccess() {
			// Sends progress 100, which the progress filter never passes, before success_update.
			notifyProgress(100);
			broadcastUpdate("success_update");
			destroyWebView();
		}

	}

}
