/*
 * Shows the checkout web page inside a frame layout and handles the web view's callbacks as its
 * controller. The checkout URL is kept in a static field. loadCartUrl builds it once from the cart
 * item prices, setUrl can replace it, and the retry button reloads it. Progress callbacks keep the
 * web view hidden until the page reaches 100, and showErrorPage sets loadFailed, which keeps it
 * hidden until retry clears the flag. Fullscreen video requests go to a VideoPlayerView, file
 * requests go to a FileChooser whose pick becomes a MediaStore content Uri, and link menus and
 * downloads go to FileDownloader.
 */
package com.raldanex.ovoweb.templateShopping.goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.animation.BlazeWoodAnim;
import com.raldanex.ovoweb.animation.LineWithText;
import com.raldanex.ovoweb.adapter.StringListAdapter;
import com.raldanex.ovoweb.download.FileDownloader;
import com.raldanex.ovoweb.file.FileChooser;
import com.raldanex.ovoweb.file.FileSelectListener;
import com.raldanex.ovoweb.intro.widgets.Button;
import com.raldanex.ovoweb.util.ShopHost;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.util.UrlBuilder;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.webEditor.webView.CustomWebView;
import com.raldanex.ovoweb.webEditor.webView.WebViewCallbacks;
import com.raldanex.ovoweb.widgets.VideoPlayerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CheckOutView extends android.widget.FrameLayout implements WebViewCallbacks {
    CustomWebView webView;
    BlazeWoodAnim loadingView;
    Button retryButton;
    LineWithText progressView;
    /**
     * Static, so every instance shares it and it outlives this view. loadCartUrl builds it only
     * while it is null, so later carts reuse the first URL until setUrl replaces it.
     */
    public static String checkOutUrl;
    /**
     * Static image URL recorded by captureHitUrl just before a video player or download starts.
     */
    public static String hitUrl;
    /**
     * Set only by showErrorPage and cleared only by the retry button. While it is true, progress
     * reaching 100 does not reveal the web view.
     */
    private boolean loadFailed = false;
    /**
     * Kept so hideCustomView can report the fullscreen view as hidden, then cleared so that report
     * happens once.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VideoPlayerView videoPlayer;
    /**
     * At most one pending chooser callback is held at a time.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public CheckOutView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Queries the external Files collection for rows whose DATA column equals the absolute path,
     * newest first. For a match with _ID 42, the result is the collection Uri with "/42" appended.
     * With no match, a row holding only the path is inserted and the Uri returned by insert is
     * used.
     */
    private Uri toContentUri(File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver resolver = getContext().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");

        // Look the file up in the MediaStore to get a content Uri for it
        String[] projection = new String[]{MediaColumns._ID};
        String selection = MediaColumns.DATA + " = ?";
        String[] selectionArgs = new String[]{filePath};
        String sortOrder = MediaColumns.DATE_ADDED + " desc";
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

        // On an empty result, moveToFirst leaves the cursor after the last row, and the next check
        // uses that to detect that nothing matched.
        cursor.moveToFirst();

        if (cursor.isAfterLast()) { // File is not in the MediaStore yet, so insert it
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaColumns.DATA, filePath);
            return resolver.insert(uri, values);
        }
        else {
            // If the path is listed more than once, only the newest row, by DATE_ADDED, is used.
            int id = cursor.getInt(cursor.getColumnIndex(MediaColumns._ID));
            Uri baseUri = uri.buildUpon().appendPath(Integer.toString(id)).build();
            cursor.close();
            return baseUri;
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.check_out_view, this);
        loadingView = findViewById(R.id.loading_check_out);
        progressView = findViewById(R.id.percentage);
        retryButton = findViewById(R.id.try_again);
        Button backButton = findViewById(R.id.back_button);
        webView = findViewById(R.id.check_out_browser);
        // Registers this view as the web view's controller, so the callback methods below receive
        // its events.
        webView.setController(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDesktopMode(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The cast requires this view's context to be a ShoppingActivity.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShoppingActivity) getContext()).closeOverlays();
            }
        });
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before reloading, so a later progress of 100 can show the
                // web view again.
                loadFailed = false;
                webView.loadUrl(checkOutUrl);
                retryButton.setVisibility(GONE);
                loadingView.start();
            }
        });
    }

    // Remembers the URL of the image under the last touch
    private void captureHitUrl() {
        if (webView == null) return;
        WebView.HitTestResult result = webView.getHitTestResult();
        // hitUrl changes only for an image or an image inside a link. Any other hit leaves the
        // earlier value in place.
        if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            hitUrl = result.getExtra();
        }
    }

    public void setUrl(String url) {
        checkOutUrl = url;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void hideCustomView() {
        setVisibility(VISIBLE);
        // Exceptions thrown by the page's callback are swallowed so that restoring this view's
        // visibility still stands.
        if (customViewCallback != null) {
            try {
                customViewCallback.onCustomViewHidden();
            }
            catch (Exception ignored) {
            }
        }
        customViewCallback = null;
    }

    @Override
    public void showCustomViewWithOrientation(View view, int orientation, WebChromeClient.CustomViewCallback callback) {
        VideoView videoView;
        // A second fullscreen request while a player is still showing, or one with no view, is
        // answered as hidden at once, so the page does not wait on a view that is never shown.
        if (view == null || videoPlayer != null && videoPlayer.isAttachedToWindow()) {
            if (callback != null) {
                try {
                    callback.onCustomViewHidden();
                }
                catch (Exception ignored) {
                }
            }
            return;
        }
        // Stored before the Uri is known, so hideCustomView can still report to this callback even
        // when no player opens.
        customViewCallback = callback;
        // A FrameLayout is unwrapped to its focused child only when that child is a VideoView. Any
        // other view leaves videoView null.
        if (view instanceof android.widget.FrameLayout) {
            android.widget.FrameLayout frameLayout = (android.widget.FrameLayout) view;
            if (frameLayout.getFocusedChild() instanceof VideoView) {
                view = frameLayout.getFocusedChild();
                videoView = (VideoView) view;
            }
            else videoView = null;
        }
        else if (view instanceof VideoView) {
            videoView = (VideoView) view;
        }
        else videoView = null;
        Uri uri = null;
        // Reads VideoView's private mUri field by reflection. Any failure, including a null
        // videoView, leaves uri null and the method returns without a player.
        try {
            Field declaredField = VideoView.class.getDeclaredField("mUri");
            declaredField.setAccessible(true);
            uri = (Uri) declaredField.get(videoView);
        }
        catch (Exception ignored) {
        }
        if (uri == null) return;
        captureHitUrl();
        videoPlayer = new VideoPlayerView(getContext(), null);
        videoPlayer.play(uri);
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Uses the activity's current requested orientation. The cast requires a ShoppingActivity
        // context.
        int orientation = ((ShoppingActivity) getContext()).getRequestedOrientation();
        showCustomViewWithOrientation(view, orientation, callback);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // A pick still pending is answered with null, which WebView treats as cancelled, before
        // the new callback replaces it.
        if (filePathCallback != null) filePathCallback.onReceiveValue(null);
        filePathCallback = callback;
        FileChooser fileChooser = FileChooser.from(getContext());
        fileChooser.setFilterType(FileChooser.FilterType.ALL_FILES);
        // The chooser opens at the external storage root and shows all file types.
        String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileChooser.setInitialDirectory(externalStorageDirectory);
        fileChooser.setFileSelectListener(new FileSelectListener() {
            @Override
            public void onFileSelected(File file, String filePath) {
                // Passes the pick as a single content Uri, then clears the callback so the next
                // request does not cancel an answered one.
                filePathCallback.onReceiveValue(new Uri[] { toContentUri(file) });
                filePathCallback = null;
            }
        });
        fileChooser.show();
    }

    @Override
    public void openUrl(final String url) {
        if (webView == null) return;
        WebView.HitTestResult result = webView.getHitTestResult();
        final Activity activity = (Activity) getContext();
        final List<String> menuItems = new ArrayList<>();
        menuItems.add(activity.getString(R.string.main_menu_copy_link));
        // Save is offered only when the hit test is an image or an image link. Copy link is always
        // offered.
        if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            menuItems.add(activity.getString(R.string.main_menu_save));
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setCancelable(false);
        ListView view = (ListView) activity.getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        dialogBuilder.setView(view);
        StringListAdapter dialogAdapter = new StringListAdapter(activity, R.layout.dialog_text_item, menuItems);
        view.setAdapter(dialogAdapter);
        dialogAdapter.notifyDataSetChanged();
        final AlertDialog dialog = dialogBuilder.create();
        String urlString = url;
        // The dialog shows only when a URL exists. For example, if url is null and the hit extra
        // is "x", "x" is used. If both are null, nothing is shown, although the listener below is
        // still attached.
        if (urlString != null || result != null && result.getExtra() != null) {
            if (urlString == null) urlString = result.getExtra();
            dialog.show();
        }
        final String finalUrl = urlString;
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                String key = menuItems.get(index);
                // Items are matched by their localized text rather than by position, because the
                // save entry may be absent.
                if (key.equals(activity.getString(R.string.main_menu_copy_link))) {
                    copyToClipboard(activity, finalUrl);
                }
                else if (key.equals(activity.getString(R.string.main_menu_save))) {
                    String fileName = URLUtil.guessFileName(finalUrl, "attachment", "image/*");
                    new FileDownloader(getContext(), CheckOutView.this).startDownload(finalUrl, fileName, null);
                }
                dialog.hide();
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("NewApi")
    public void copyToClipboard(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and holds the trimmed URL. A toast confirms the copy.
        ClipData clip = ClipData.newPlainText(null, url.trim());
        clipboard.setPrimaryClip(clip);
        ToastUtils.show(context, R.string.toast_copy_successful);
    }

    @Override
    public void setProgress(int value) {
        progressView.setValue(value);
        // A value of 40, or any value below 100, hides the page. At 100 the page shows only if no
        // error page was reported since the last retry.
        if (value < 100) webView.setVisibility(GONE);
        else if (!loadFailed) webView.setVisibility(VISIBLE);
    }

    @Override
    public void hideToolbar() {
    }

    @Override
    public WebDownloadListener getDownloadListener() {
        // A new listener instance is returned on each call.
        return new WebDownloadListener();
    }

    public void loadCartUrl(List<ShoppingItem> shoppingItems) {
        if (CheckOutView.checkOutUrl == null) {
            StringBuilder builder = new StringBuilder();
            for (ShoppingItem item : shoppingItems) {
                // Prices are joined with single spaces. The join is trimmed and each run of
                // whitespace becomes %20, so prices 10 and 25 give "10%2025" appended to the
                // rebased service URL. An empty cart leaves the base URL alone.
                builder.append(item.getPrice()).append(" ");
            }
            CheckOutView.checkOutUrl = ShopHost.rebase(UrlBuilder.getAltServiceUrl()) + builder.toString().trim().replaceAll("\\s+", "%20");
        }
        webView.loadUrl(CheckOutView.checkOutUrl);
    }

    @Override
    public void onAttachedToWindow() {
        // The loading animation runs only while this view is attached to a window.
        loadingView.start();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        loadingView.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void showErrorPage() {
        // The flag is set first, so a later setProgress(100) cannot reveal the failed page.
        loadFailed = true;
        webView.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        loadingView.stop();
        ToastUtils.show(getContext(), "An error occurred, Try Again");
    }

    public void pause() {
        // Nothing is paused while the web view is hidden, that is, while it is still loading or
        // has failed.
        if (webView.getVisibility() == GONE) {}
        else if (webView != null) {
            webView.onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one.
            webView.pauseTimers();
            if (videoPlayer != null) videoPlayer.stop();
            Bundle bundle = new Bundle();
            webView.saveState(bundle);
        }
    }

    public void resume() {
        // Uses the same hidden check as pause, so timers resume only when the web view is showing.
        if (webView.getVisibility() == GONE) {}
        else {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onShowContextMenu() {
    }

    /**
     * As an inner class, it downloads on behalf of the enclosing view. It records the hit image
     * URL, then asks FileDownloader to confirm the download with the URL, disposition, MIME type
     * and length.
     */
    public class WebDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String disposition, String mime, long contentLength) {
            captureHitUrl();
            FileDownloader downloader = new FileDownloader(getContext(), CheckOutView.this);
            downloader.confirmDownload(url, disposition, mime, contentLength);
        }
    }
}
