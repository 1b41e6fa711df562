/*
 * Routes the editor web view's navigation, resource loading, errors and dialogs according to
 * whether the view is in local mode. In local mode, file URLs load only when the file exists or
 * can be found under the base location, and any other link or failed load is offered to external
 * apps through a chooser sheet. Outside local mode, mailto and intent links go to other apps and
 * load errors show the view's error page. The local path map is built once at construction, and
 * two fields debounce the body-width refit that runs after zooming. HTTP auth, SSL errors and form
 * resubmission each open a non-cancelable dialog whose buttons pass the user's answer to the
 * WebView's handler.
 */
package com.raldanex.ovoweb.webEditor.webView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.LocalPathMap;
import com.raldanex.ovoweb.webEditor.FileFinder;
import com.raldanex.ovoweb.widgets.BottomBaseDialogFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditorWebViewClient extends WebViewClient
{
	/**
	 * The view this client drives; its local-mode flag and base location decide most branches
	 * below.
	 */
	private CustomWebView webView;

	/**
	 * Cast from the view's context, so construction throws ClassCastException if the view was
	 * created with any other kind of context.
	 */
	private AppCompatActivity activity;

	/**
	 * Keyed by absolute file path and built only once, from the base location the view had at
	 * construction.
	 */
	private Map<String, String> localPathMap;

	/**
	 * True while a body-width refit is queued; scale changes that arrive before it runs are
	 * dropped.
	 */
	private boolean scaleScheduled = false;

	/**
	 * Scale at the last refit; starting at 0 means the first scale change above 0.01 schedules
	 * one.
	 */
	private float lastScale = 0;



	public EditorWebViewClient(CustomWebView webView)
	{
		this.webView = webView;

		activity = (AppCompatActivity) webView.getContext();

		localPathMap = LocalPathMap.build(activity, webView.getBaseLocation());
	}



	private static List<Integer> collectSslErrorIds(SslError sslError)
	{
		// Each flag is tested separately, so a certificate with several problems yields several
		// ids in this fixed order, and none of the six flags gives an empty list.
		List<Integer> messageIds = new ArrayList<>(1);
		if (sslError.hasError(SslError.SSL_DATE_INVALID)) messageIds.add(R.string.message_certificate_date_invalid);
		if (sslError.hasError(SslError.SSL_EXPIRED)) messageIds.add(R.string.message_certificate_expired);
		if (sslError.hasError(SslError.SSL_IDMISMATCH)) messageIds.add(R.string.message_certificate_domain_mismatch);
		if (sslError.hasError(SslError.SSL_NOTYETVALID)) messageIds.add(R.string.message_certificate_not_yet_valid);
		if (sslError.hasError(SslError.SSL_UNTRUSTED)) messageIds.add(R.string.message_certificate_untrusted);
		if (sslError.hasError(SslError.SSL_INVALID)) messageIds.add(R.string.message_certificate_invalid);
		return messageIds;
	}



	private boolean handleUrlOverride(WebView view, String url)
	{
		if (webView.isLocalMode() && !url.contains("file://"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			BottomBaseDialogFragment.show(activity, view.getRootView(), intent, "Select Browser");
			return true;
		}
		else if (webView.isLocalMode() && url.contains("file://"))
		{
			File file = new File(url.replace("file://", ""));
			// Returning false lets the WebView load the file; for a missing file, true from the
			// lookup blocks the load.
			if (file.exists() && file.isFile()) return false;
			else return isLocalFileMissing(file);
		}
		else if (url.startsWith("mailto:"))
		{
			MailTo mailTo = MailTo.parse(url);
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
			email.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
			email.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
			email.putExtra(Intent.EXTRA_CC, mailTo.getCc());
			// The rfc822 type limits the chooser to apps that accept email messages.
			email.setType("message/rfc822");

			// With no mail app installed the link is silently dropped.
			try {activity.startActivity(email);}
			catch (ActivityNotFoundException ignored) {}

			// Returning true stops the WebView from trying to load the mailto URL itself.
			view.reload();

			return true;
		}
		else if (url.startsWith("intent://"))
		{
			// A malformed intent URI leaves this null, so control falls through to return false
			// and the WebView handles the URL.
			Intent intent = null;

			try {intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);}
			catch (URISyntaxException ignored) {}

			if (intent != null)
			{
				// Restrict the parsed intent to browsable targets only
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component and, on API 15+, the selector drops any explicit target
				// named in the URI, so resolution goes by action, data and category.
				intent.setComponent(null);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) intent.setSelector(null);

				try {BottomBaseDialogFragment.show(activity, webView.getRootView(), intent, "Select");}
				catch (ActivityNotFoundException ignored) {}

				return true;
			}
		}

		// Reached for ordinary URLs outside local mode and for unparsable intent URIs; false lets
		// the WebView load them.
		return false;
	}



	// Resolves a local file through the path map or a search under the base location
	private boolean isLocalFileMissing(File file)
	{
		// Without a mapping, the base location is searched by file name and the first match is
		// used, e.g. unmapped /site/img/a.png that is found at /site/assets/a.png counts as
		// present; only existence is checked, and the WebView still loads the original URL.
		String path = localPathMap.get(file.getAbsolutePath());
		if (path == null)
		{
			ArrayList<String> out = new ArrayList<>();
			FileFinder.collectMatchingPaths(webView.getBaseLocation(), file.getName(), out);
			if (out.isEmpty()) return true;

			path = out.get(0);
		}

		return !new File(path).exists();
	}



	// Checks that a file resolves to a location under the base location
	private boolean isInsideBaseLocation(File file) throws IOException
	{
		// String.valueOf turns a null base location into "null"; canonical paths resolve ".." and
		// symlinks on both sides before comparing.
		String root = new File(String.valueOf(webView.getBaseLocation())).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator stops a sibling from matching, e.g. root /site accepts
		// /site/a.html but not /site2/a.html.
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		return target.equals(root) || target.startsWith(prefix);
	}


	/**
	 * The dialog cannot be dismissed, so exactly one of the two messages is sent.
	 */
	@Override
	public void onFormResubmission(WebView view, final Message dontResend, final Message resend)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.title_form_resubmission));

		dialog.setMessage(activity.getString(R.string.message_form_resubmission)).setCancelable(false).
		setPositiveButton(activity.getString(R.string.action_yes), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {resend.sendToTarget();}
		}).
		setNegativeButton(activity.getString(R.string.action_no), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {dontResend.sendToTarget();}
		});

		dialog.show();
	}


	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		// Automatic image loading is switched back on once a page has finished, in case it was off
		// while loading.
		if (!webView.getSettings().getLoadsImagesAutomatically()) webView.getSettings().setLoadsImagesAutomatically(true);

		if (view.getTitle() != null && !view.getTitle().isEmpty()) webView.setTitle(view.getTitle()); else webView.setTitle("");

		webView.postInvalidate();
	}


	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);

		// Shows a placeholder until the page reports a title.
		if (view.getTitle() != null && !view.getTitle().isEmpty()) webView.setTitle(view.getTitle()); else webView.setTitle("Connecting...");

		webView.hideToolbar();
	}


	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// In local mode a failed load is reported to the view and its URL offered to external
		// apps; otherwise the error page is shown and the default handling follows.
		if (webView.isLocalMode())
		{
			webView.onLocalLoadError();

			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(failingUrl));

			BottomBaseDialogFragment.show(activity, view.getRootView(), intent, "Select Browser");
		}
		else
		{
			webView.showErrorPage();

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}


	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	{
		if (webView.isLocalMode())
		{
			webView.onLocalLoadError();

			Intent intent = new Intent(Intent.ACTION_VIEW);

			// Same handling as the older overload, with the URL taken straight from the request.
			intent.setData(request.getUrl());

			BottomBaseDialogFragment.show(activity, view.getRootView(), intent, "Select Browser");
		}
		else
		{
			webView.showErrorPage();

			super.onReceivedError(view, request, error);
		}
	}


	@Override
	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		final EditText usernameField = new EditText(activity);
		final EditText passwordField = new EditText(activity);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(usernameField);
		layout.addView(passwordField);

		usernameField.setHint(activity.getString(R.string.hint_username));
		usernameField.setSingleLine();

		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setSingleLine();
		passwordField.setTransformationMethod(new PasswordTransformationMethod());
		passwordField.setHint(activity.getString(R.string.hint_password));

		dialog.setTitle(activity.getString(R.string.title_sign_in));
		dialog.setView(layout);

		// Not cancelable, so the handler always gets either proceed or cancel.
		dialog.setCancelable(false).setPositiveButton(activity.getString(R.string.action_yes), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				String username = usernameField.getText().toString(),
				password = passwordField.getText().toString();

				// Both values are trimmed, so leading or trailing spaces in a password are lost.
				handler.proceed(username.trim(), password.trim());
			}
		}).
		setNegativeButton(activity.getString(R.string.action_no), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {handler.cancel();}
		});

		dialog.show();
	}


	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
	{
		List<Integer> messageIds = collectSslErrorIds(error);

		StringBuilder builder = new StringBuilder();

		// Each reason becomes one " - reason" line, e.g. expired plus untrusted gives two lines;
		// an empty list inserts an empty string.
		for (Integer messageId : messageIds) {builder.append(" - ").append(activity.getString(messageId)).append('\n');}

		String message = activity.getString(R.string.message_insecure_connection, builder.toString()), title = activity.getString(R.string.title_warning)
		;
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setMessage(message).setCancelable(false).
		setPositiveButton(activity.getString(R.string.action_yes), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {handler.proceed();}
		}).
		setNegativeButton(activity.getString(R.string.action_no), new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {handler.cancel();}
		});

		dialog.show();
	}


	@Override
	public void onScaleChanged(final WebView view, float oldScale, final float newScale)
	{
		// Refits only while the view is visible; a change that arrives while hidden is ignored.
		if (view.isShown())
		{
			if (scaleScheduled) return;
			// Example: with lastScale 1.0, a new scale of 1.005 is ignored and 1.2 queues a refit
			// 100 ms later.
			if ((Math.abs(lastScale - newScale)) <= 0.01F) return;

			// Re-fit the body width to the viewport after the zoom settles
			scaleScheduled = view.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Records the scale of the event that scheduled this run; the script reads
					// window.innerWidth when it runs.
					lastScale = newScale;
					// evaluateJavascript exists from KitKat; older versions run the same script
					// through a javascript: URL.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) view.evaluateJavascript("javascript:document.getElementsByTagName('body')[0].style.width=window.innerWidth+'px';", null);
						else webView.loadUrl("javascript:document.getElementsByTagName('body')[0].style.width=window.innerWidth+'px';");

					scaleScheduled = false;
				}
			}, 100);
		}
	}


	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
	{
		// Only the path is kept, so scheme, host and query are ignored when resolving the file.
		String url = request.getUrl().getPath();

		// Any exception, such as a failed canonical path or a file that cannot be opened, falls
		// back to default loading.
		try
		{
			if (webView.isLocalMode())
			{
				File file = new File(url);

				// The MIME type comes from the extension and is null for unknown ones; UTF-8 is
				// declared even for binary files.
				if (file.exists() && isInsideBaseLocation(file)) return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", new FileInputStream(file));

				// Files that are missing or outside the base location get an empty body, so local
				// mode never falls through to the real URL.
				return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", new ByteArrayInputStream(("").getBytes()));
			}
		}
		catch (Exception e) {return super.shouldInterceptRequest(view, request);}

		return super.shouldInterceptRequest(view, request);
	}


	@SuppressWarnings ("deprecation")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		// Older API path: non-file URLs get an empty body in local mode, while file URLs go to
		// default loading without the base-location check.
		if (webView.isLocalMode() && !url.contains("file://"))
		{
			return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", new ByteArrayInputStream(("").getBytes()));
		}

		return super.shouldInterceptRequest(view, url);
	}


	@SuppressLint ("NewApi")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
	{
		// Returns true when handleUrlOverride took the URL; otherwise the default decision
		// applies.
		return handleUrlOverride(view, request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return handleUrlOverride(view, url) || super.shouldOverrideUrlLoading(view, url);
	}
}
