/*
 * Builds a WebView whose helper objects (chrome client, WebView client, gesture listener, URL
 * handler) all receive this view and call back into it, and each callback is forwarded to a
 * WebViewCallbacks host when one is set. Before setController runs, every forward is skipped.
 * Requests that need an answer, such as custom views and file choosers, are answered at once
 * instead. Local mode depends on the order of calls: setBaseLocation stores the base before it
 * builds the new client that reads it.
 */
package com.raldanex.ovoweb.webEditor.webView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raldanex.ovoweb.webEditor.responsive.LoadableFragment;

/**
 * The WebView of the editor's preview and of the shop's checkout. It installs the chrome client,
 * the WebView client, the gesture listener and the URL handler, and passes their events to the
 * host (the controller). With a base location it is in local mode: only the project's files load.
 */
public class CustomWebView extends WebView {
    private final GestureDetector gestureDetector;
    private final UrlMessageHandler urlHandler;
    /**
     * The host stays null until setController, so every forwarding method checks it first.
     */
    private WebViewCallbacks controller;
    /**
     * Only onLocalLoadError uses this, to stop its loading indicator.
     */
    private LoadableFragment htmlView;
    private String baseLocation;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // Script and DOM storage are on for every page the view shows, whether previewed or
        // remote.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File access, including from pages opened by file: URL, lets a previewed page load the
        // project's other files, such as scripts, styles and images, by relative path.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        setWebChromeClient(new CustomWebChromeClient(this));
        setWebViewClient(new EditorWebViewClient(this));
        // The detector is fed from onTouchEvent; its listener calls back into handleLongPress,
        // hideToolbar and showToolbar.
        gestureDetector = new GestureDetector(context, new WebViewGestureListener(this));
        // Messages from this handler carry a link's address back to openUrl after
        // requestFocusNodeHref.
        urlHandler = new UrlMessageHandler(this);
    }

    public void setController(WebViewCallbacks controller) {
        this.controller = controller;
        // The controller must not be null here: its download listener is read straight away and
        // becomes the view's download handler.
        setDownloadListener(controller.getDownloadListener());
    }

    public void setHTMLView(LoadableFragment htmlView) {
        this.htmlView = htmlView;
    }

    /**
     * The WebView client maps the project's files when it is made, so a new one is installed for
     * the new base.
     */
    public void setBaseLocation(String baseLocation) {
        this.baseLocation = baseLocation;
        setWebViewClient(new EditorWebViewClient(this));
    }

    public String getBaseLocation() {
        return baseLocation;
    }

    public boolean isLocalMode() {
        // A null base means remote pages; any non-null base, even an empty one, counts as local
        // mode.
        return baseLocation != null;
    }

    /**
     * Desktop mode lays the page out on a wide viewport with a desktop user agent.
     */
    public void setDesktopMode(boolean desktop) {
        WebSettings settings = getSettings();
        settings.setUseWideViewPort(desktop);
        settings.setLoadWithOverviewMode(desktop);
        // Passing null restores the WebView's default user agent. For desktop, "Mobile" is removed
        // and "Android" becomes "X11", so the page is served as it would be to a desktop browser.
        settings.setUserAgentString(desktop ? WebSettings.getDefaultUserAgent(getContext()).replace("Mobile", "").replace("Android", "X11") : null);
    }

    public void setTitle(String title) {
        if (controller != null) controller.setTitle(title);
    }

    public void setPageTitle(String title) {
        // Page titles and plain titles take the same path to the host.
        setTitle(title);
    }

    public void updateProgress(int progress) {
        if (controller != null) controller.setProgress(progress);
    }

    public void hideToolbar() {
        if (controller != null) controller.hideToolbar();
    }

    /**
     * Neither host brings a toolbar back, so an upward fling changes nothing.
     */
    public void showToolbar() {
    }

    /**
     * A long press on a link asks for its address, which reaches openUrl through the URL handler;
     * elsewhere the host's context menu opens.
     */
    public void handleLongPress() {
        if (controller == null) return;
        HitTestResult result = getHitTestResult();
        // Any hit type other than UNKNOWN_TYPE asks the page for the focused node's href. The
        // WebView fills the message's data and sends it to the URL handler, so the address arrives
        // later and asynchronously.
        if (result != null && result.getType() != HitTestResult.UNKNOWN_TYPE) requestFocusNodeHref(urlHandler.obtainMessage());
        else controller.onShowContextMenu();
    }

    public void openUrl(String url) {
        if (controller != null) controller.openUrl(url);
    }

    /**
     * A local file that failed to load leaves the preview; its loading wheel goes.
     */
    public void onLocalLoadError() {
        if (htmlView != null) htmlView.showLoading(false);
    }

    public void showErrorPage() {
        if (controller != null) controller.showErrorPage();
    }

    public void hideCustomView() {
        if (controller != null) controller.hideCustomView();
    }

    public void showCustomView(View view, int orientation, WebChromeClient.CustomViewCallback callback) {
        // With no host, telling the callback the custom view is hidden ends the page's fullscreen
        // request instead of leaving it pending.
        if (controller != null) controller.showCustomViewWithOrientation(view, orientation, callback);
        else callback.onCustomViewHidden();
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (controller != null) controller.showCustomView(view, callback);
        else callback.onCustomViewHidden();
    }

    /**
     * Without a host to choose a file the request is answered empty, so the page is not left
     * waiting.
     */
    public void showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (controller != null) controller.openFileChooser(callback, params);
        else callback.onReceiveValue(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector only watches: its return value is ignored, and super still gets
        // every event, so scrolling and link taps work as usual.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
