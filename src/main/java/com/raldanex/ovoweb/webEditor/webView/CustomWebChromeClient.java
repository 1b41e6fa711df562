/*
 * Forwards WebView page events to the owning CustomWebView as they arrive: progress, title,
 * entering and leaving full-screen custom views, and file chooser requests. Console messages from
 * pages go to the log. Geolocation prompts first request the fine location runtime permission
 * through PermissionManager and only then ask the user in a dialog, answering the page's callback
 * with the choice.
 */
package com.raldanex.ovoweb.webEditor.webView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.permission.PermissionCallback;
import com.raldanex.ovoweb.permission.PermissionManager;

public class CustomWebChromeClient extends WebChromeClient
{
	private static final String[] LOCATION_PERMISSIONS = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };

	private CustomWebView webView;
	private Activity activity;
	// The permission manager holds its callbacks weakly; this keeps the waiting one alive.
	private PermissionCallback locationCallback;

	public CustomWebChromeClient(CustomWebView webView)
	{
		this.webView = webView;
		// The web view must have been built with an Activity context, because the cast throws
		// otherwise; the activity is needed for permission requests and dialogs.
		activity = (Activity) webView.getContext();
	}

	@Override
	public void onCloseWindow(WebView webView)
	{
		super.onCloseWindow(webView);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage console)
	{
		// Every console message is logged at error level under the tag ovoweb, whatever its own
		// level.
		Log.e("ovoweb", console.message() + " -- from line " + console.lineNumber() + " of " + console.sourceId());

		return super.onConsoleMessage(console);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
	{
		// If the permission is denied, the geolocation callback is never invoked, so the page gets
		// no answer.
		PermissionManager.getInstance().requestPermissions(activity, LOCATION_PERMISSIONS, locationCallback = new PermissionCallback()
		{
			@Override
			public void onPermissionsGranted()
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setCancelable(false);
				dialog.setTitle(activity.getString(R.string.location));

				// Long origins are cut to keep the dialog readable: a 60-character origin shows
				// its first 50 characters plus three dots, 53 characters in all.
				String location = origin.length() > 50 ? origin.subSequence(0, 50) + "..." : origin;
				String message = activity.getString(R.string.message_location);

				// This later setCancelable(true) replaces the false set above, so the dialog can
				// be dismissed without pressing either button, which also leaves the callback
				// unanswered.
				dialog.setMessage(location + message).setCancelable(true).setPositiveButton(activity.getString(R.string.action_allow), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The third argument asks WebView to retain the decision for this origin,
						// so later requests from it are answered without prompting again.
						callback.invoke(origin, true, true);
					}
				}).setNegativeButton(activity.getString(R.string.action_dont_allow), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						callback.invoke(origin, false, true);
					}
				});
				dialog.show();
			}

			@Override
			public void onPermissionDenied(String permission)
			{
				//Nothing to do here
			}
		});
	}

	@Override
	public void onHideCustomView()
	{
		webView.hideCustomView();

		super.onHideCustomView();
	}

	@Override
	public void onProgressChanged(WebView webView, int progress)
	{
		super.onProgressChanged(webView, progress);

		this.webView.updateProgress(progress);
	}

	@Override
	public void onReceivedTitle(WebView webView, String title)
	{
		super.onReceivedTitle(webView, title);

		this.webView.setPageTitle(title);
	}

	@Override
	@Deprecated
	@SuppressLint("NewApi")
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
	{
		webView.showCustomView(view, requestedOrientation, callback);

		super.onShowCustomView(view, requestedOrientation, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		webView.showCustomView(view, callback);

		super.onShowCustomView(view, callback);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params)
	{
		// Returning true tells WebView that the chooser is handled here, so the CustomWebView now
		// owns the callback and must eventually deliver a result to it.
		this.webView.showFileChooser(callback, params);

		return true;
	}
}
