/*
 * Previews a local HTML page inside a WebView at the CSS viewport size of a chosen device or
 * screen, and saves screenshots of it. The device spinner fills the resolution list. Picking a
 * resolution parses its pixel size into selectedWidth/selectedHeight, maps its name to a viewport
 * size through applyDeviceSize, and calls openFile. openFile builds a wrapper page whose iframe
 * has the viewport size and writes the parsed HTML into that iframe; on each iframe load, the page
 * injects a helper script and calls back into iFrameURL and showLoading through the JavaScript
 * bridge. The WebView is created only once, so its layout size and desktop mode come from the
 * viewport at that moment, and later picks only resize the iframe. The screenshot methods draw the
 * WebView onto a bitmap of the selected pixel size and write it as a PNG on a worker thread.
 */
package com.raldanex.ovoweb.webEditor.responsive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.util.text.JsEscaper;
import com.raldanex.ovoweb.webEditor.adapters.DeviceSpinnerAdapter;
import com.raldanex.ovoweb.webEditor.webView.CustomWebView;
import com.raldanex.ovoweb.widgets.BottomBaseDialogFragment;
import com.raldanex.ovoweb.widgets.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResponsiveFragment extends LoadableFragment {
    
    String currentUrl, baseLocation, injectedScript;
    boolean destroyed = false;
    ProgressWheel progressWheel;
    RelativeLayout layout;
    CustomWebView webView;
    /**
     * Viewport sizes are CSS pixels for the iframe; selected sizes are the pixel size of
     * screenshot bitmaps. Both start at 1024 x 768, the first desktop entry, which has no named
     * device size, so viewport equals selected.
     */
    int viewportWidth = 1024, viewportHeight = 768, selectedWidth = 1024, selectedHeight = 768;

    /**
     * Stores baseLocation in the arguments under the key that onCreateView reads back, so the
     * value survives the fragment being recreated.
     */
    public static ResponsiveFragment newInstance(String baseLocation) {
        
        Bundle args = new Bundle();
        args.putString("extra_base_location", baseLocation);
        ResponsiveFragment fragment = new ResponsiveFragment();
        fragment.setArguments(args);
        return fragment;
        
    }
    
    /**
     * Each entry must read 'W x H (name)'. The resolution listener takes the numbers from the
     * first and third space-separated tokens, and applyDeviceSize matches the text in parentheses
     * exactly against its case labels. Several entries share a pixel size but map to different
     * viewport sizes.
     */
    String[] phoneResolutions = {
        "1125 x 2436 (iPhone X)",
        "1080 x 1920 (iPhone 7 Plus/8 Plus)",
        "750 x 1334 (iPhone 7/8)",
        "1080 x 1920 (iPhone 7 Plus/6 Plus/6S Plus)",
        "750 x 1334 (iPhone 7/6/6S)",
        "640 x 1136 (iPhone 5/iPod Touch)",
        "1440 x 2560 (Nexus 6P/Google Pixel 2)",
        "1440 x 2560 (LG G5/One Plus 3)",
        "1440 x 2960 (Samsung Galaxy S9+/S9/S8/S8+)",
        "1440 x 2560 (Samsung Galaxy S7/Edge)",
    };
    
    /**
     * Tablet entries use the same 'W x H (name)' format; the last entry is wider than it is tall,
     * so its screenshot is landscape.
     */
    String[] tabletResolutions = {
        "2048 x 2732 (iPad Pro)",
        "1536 x 2048 (iPad 3rd/4th Gen)",
        "1536 x 2048 (iPad Air 1&2)",
        "768 x 1024 (iPad Mini)",
        "1536 x 2048 (iPad Mini 2&3)",
        "1200 x 1920 (Nexus 7)",
        "1536 x 2048 (Nexus 9)",
        "800 x 1280 (Samsung Galaxy Tab 10)",
        "2560 x 1700 (Chromebook Pixel)",
    };
    
    /**
     * Neither desktop name has a case in applyDeviceSize, so the viewport takes the raw pixel
     * size; for example, 1366 x 768 renders at scale 1.
     */
    String[] desktopResolutions = {
        "1024 x 768 (PC)",
        "1366 x 768 (Mac/MacBook)",
    };
    
    /**
     * Builds the WebView only on the first call but shows the loading wheel on every call; the
     * wheel is hidden again when the iframe finishes loading and the page calls
     * showLoading(false).
     */
    private void createWebView() {

        showLoading(true);
        if (webView == null) {
            webView = new CustomWebView(getContext());
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Desktop mode follows the viewport width at creation time: 1024 or wider turns it on,
            // while 375, for example, leaves it off.
            if (viewportWidth >= 1024) {
                webView.setDesktopMode(true);
            } else {
                webView.setDesktopMode(false);
            }
            webView.setBaseLocation(baseLocation);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // Clearing the cache makes files changed on disk load fresh instead of from cache.
            webView.clearCache(true);
            webView.setHTMLView(this);
            // This name must match window.ResponsiveJavaScriptInterface in the page built by
            // openFile.
            webView.addJavascriptInterface(this, "ResponsiveJavaScriptInterface");
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // The layout size is taken from the viewport at creation, in raw pixels, and is not
            // updated when a later resolution is picked.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewportWidth, viewportHeight);
            params.addRule(RelativeLayout.BELOW, R.id.resolution);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layout.addView(webView, params);
            // The WebView is added after the wheel, so without this call it would draw over the
            // wheel.
            progressWheel.bringToFront();
        }
        
    }
    
    // Crops fully transparent borders; keeps the whole size on an axis without visible pixels
    private static Bitmap trimBitmap(Bitmap bmp) {
        
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();
        // This is a row-major copy: pixel (x, y) sits at imgWidth * y + x. A 1440 x 2960 capture
        // needs 4,262,400 ints, about 17 MB, on top of the bitmap itself.
        int[] pixels = new int[imgWidth * imgHeight];
        bmp.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        //TRIM WIDTH - LEFT
        int startWidth = 0;
        // Each scan stops at the first non-zero pixel value. For a 10 x 10 bitmap whose only
        // non-zero pixel is at (3, 4), left gives 3, top gives 4, the right end gives 4 and the
        // bottom end gives 5, so the result is the 1 x 1 region at (3, 4). If every pixel is 0,
        // the defaults keep the full bitmap.
        leftScan:
        for(int x = 0; x < imgWidth; x++) {
            for(int y = 0; y < imgHeight; y++) {
                if (pixels[imgWidth * y + x] != 0) {
                    startWidth = x;
                    break leftScan;
                }
            }
        }

        //TRIM HEIGHT - TOP
        int startHeight = 0;
        topScan:
        for(int y = 0; y < imgHeight; y++) {
            // Columns left of startWidth were already found empty, so each row scan starts there.
            for(int x = startWidth; x < imgWidth; x++) {
                if (pixels[imgWidth * y + x] != 0) {
                    startHeight = y;
                    break topScan;
                }
            }
        }

        //TRIM WIDTH - RIGHT
        int endWidth = imgWidth;
        rightScan:
        for(int x = imgWidth - 1; x >= startWidth; x--) {
            for(int y = imgHeight - 1; y >= startHeight; y--) {
                if (pixels[imgWidth * y + x] != 0) {
                    endWidth = x + 1;
                    break rightScan;
                }
            }
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = imgHeight;
        // The bottom scan mirrors the right one, and endHeight is likewise exclusive.
        bottomScan:
        for(int y = imgHeight - 1; y >= startHeight; y--) {
            for(int x = imgWidth - 1; x >= startWidth; x--) {
                if (pixels[imgWidth * y + x] != 0) {
                    endHeight = y + 1;
                    break bottomScan;
                }
            }
        }
        
        // Width and height are end minus start, for example 4 - 3 = 1 in the example above.
        return Bitmap.createBitmap(
            bmp,
            startWidth,
            startHeight,
            endWidth - startWidth,
            endHeight - startHeight
        );
         
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
    
    /**
     * Maps the name between the first '(' and the first ')' of an entry to a CSS viewport size and
     * returns true. Unknown names, such as the desktop entries, return false and leave the
     * viewport untouched, so the caller falls back to the pixel size. An entry without ')' makes
     * substring throw on a negative end index.
     */
    private boolean applyDeviceSize(String device) {
        // Matching is exact and case-sensitive, so renaming an entry in the arrays without
        // updating its label silently falls back to the pixel size.
        switch (device.substring(device.indexOf("(")+1, device.indexOf(")"))) {
            case "iPhone 5/iPod Touch":
                viewportWidth = 320;
                viewportHeight = 568;
                return true;
            case "iPhone 7/6/6S":
            case "iPhone 7/8":
                viewportWidth = 375;
                viewportHeight = 667;
                return true;
            case "iPhone 7 Plus/6 Plus/6S Plus":
            case "iPhone 7 Plus/8 Plus":
                viewportWidth = 414;
                viewportHeight = 736;
                return true;
            case "iPhone X":
                viewportWidth = 375;
                viewportHeight = 812;
                return true;
            case "Samsung Galaxy S7/Edge":
                viewportWidth = 360;
                viewportHeight = 640;
                return true;
            case "Nexus 6P/Google Pixel 2":
                viewportWidth = 411;
                viewportHeight = 731;
                return true;
            case "LG G5/One Plus 3":
                viewportWidth = 480;
                viewportHeight = 853;
                return true;
            case "Samsung Galaxy S9+/S9/S8/S8+":
                viewportWidth = 360;
                viewportHeight = 740;
                return true;
            case "iPad 3rd/4th Gen":
            case "iPad Air 1&2":
            case "iPad Mini":
            case "iPad Mini 2&3":
                viewportWidth = 768;
                viewportHeight = 1024;
                return true;
            case "iPad Pro":
                viewportWidth = 1024;
                viewportHeight = 1366;
                return true;
            case "Nexus 9":
                viewportWidth = 768;
                viewportHeight = 1024;
                return true;
            case "Nexus 7":
                viewportWidth = 600;
                viewportHeight = 960;
                return true;
            case "Samsung Galaxy Tab 10":
                viewportWidth = 800;
                viewportHeight = 1280;
                return true;
            case "Chromebook Pixel":
                viewportWidth = 1280;
                viewportHeight = 850;
                return true;
        }
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // This must run before any WebView is created; it makes WebView.draw render the whole
        // document rather than only the visible part, which the screenshot methods depend on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            WebView.enableSlowWholeDocumentDraw();
        
        final View root = inflater.inflate(R.layout.responsive_webview, container, false);
        progressWheel = root.findViewById(R.id.webview_progress_wheel);
        layout = root.findViewById(R.id.root_responsive);
        // Throws if the fragment was not built with newInstance, because getArguments() is then
        // null.
        baseLocation = getArguments().getString("extra_base_location");
        
        Spinner deviceSpinner = root.findViewById(R.id.device);
        final Spinner resolutionSpinner = root.findViewById(R.id.resolution);
        final List<String> phoneList = new ArrayList<>(Arrays.asList(phoneResolutions));
        final List<String> tabletList= new ArrayList<>(Arrays.asList(tabletResolutions));
        final List<String> desktopList = new ArrayList<>(Arrays.asList(desktopResolutions));
        // This is the adapter's backing list. The device listener clears and refills this same
        // instance and then notifies the adapter, so it must never be replaced by a new list.
        final List<String> selectedList = new ArrayList<>();
        
        final ArrayAdapter<String> resolutionSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spinner, selectedList);
        resolutionSpinnerAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        // Filled with the desktop entries to match the device spinner's starting position 2.
        selectedList.addAll(desktopList);//TODO Depends on default device position
        
        deviceSpinner.setSelection(2);//TODO Depends on default device position
        deviceSpinner.setAdapter(new DeviceSpinnerAdapter(getContext()));
        deviceSpinner.setOnItemSelectedListener(
            new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner spinner, View view, int position, long id) {
                    selectedList.clear();
                    // Positions follow the order 0 phone, 1 tablet, 2 desktop; any other position
                    // leaves the resolution list empty.
                    switch (position) {
                        case 0:
                            selectedList.addAll(phoneList);
                            break;
                        case 1:
                            selectedList.addAll(tabletList);
                            break;
                        case 2:
                            selectedList.addAll(desktopList);
                            break;
                    }
                    resolutionSpinnerAdapter.notifyDataSetChanged();
                }
            });
        
        resolutionSpinner.setSelection(0);
        resolutionSpinner.setAdapter(resolutionSpinnerAdapter);
        resolutionSpinner.setOnItemSelectedListener(
            new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner spinner, View view, int position, long id) {
                    // For '750 x 1334 (...)', split(" ") yields 750, x, 1334 and the name, so the
                    // selected size becomes 750 x 1334.
                    String resolution = (String) spinner.getAdapter().getItem(position);
                    String[] split = resolution.split(" ");
                    selectedWidth = Integer.parseInt(split[0].trim());
                    selectedHeight = Integer.parseInt(split[2].trim());
                    // A known device name keeps the CSS size set by applyDeviceSize, for example
                    // 375 x 667 for a 750 x 1334 entry; otherwise the viewport equals the pixel
                    // size.
                    if (!applyDeviceSize(resolution)) {
                        viewportWidth = selectedWidth;
                        viewportHeight = selectedHeight;
                    }
                    // Rebuilds the wrapper page so the iframe picks up the new viewport size,
                    // reusing whichever page the preview last reported.
                    openFile(currentUrl);
                }
            });
        
        try {
            String jquery = org.apache.commons.io.IOUtils.toString(getContext().getAssets().open("jquery/jquery-3.2.1.min.js"), "utf-8");
            String prefixer = org.apache.commons.io.IOUtils.toString(getContext().getAssets().open("webkit_prefix.min.js"), "utf-8");
            // Escaped so it can sit inside a single-quoted JS string in the page built by
            // openFile. On touch screens there is no hover, so rules that show or hide elements on
            // :hover are turned into click toggles on the preceding link.
            injectedScript = JsEscaper.escape(jquery + prefixer + "var sheet = document.styleSheets[0];\n" +
                "if(typeof sheet !== 'undefined'){\n" +
                    "var cssRules = sheet.cssRules;\n" +
                    "var strArray = [];\n" +
                    "for(var x=0; x<cssRules.length; x++){\n" +
                        "var cssText = cssRules[x].cssText;\n" +
                        "if(cssText.indexOf(':hover') !== -1 && (cssText.indexOf('visibility') !== -1 || cssText.indexOf('display') !== -1)){\n" +
                            "var selector = cssText.split('{')[0];\n" +
                            "if(selector.indexOf(',') !== -1){\n" +
                                "selector.split(',').forEach(function(elem){\n" +
                                    "var str = selector.replace(':hover', '');\n" +
                                    "strArray.push(str);\n" +
                                "});\n" +
                            "} else {\n" +
                                "var str = selector.replace(':hover', '');\n" +
                                "strArray.push(str);\n" +
                            "}\n" +
                        "}\n" +
                    "}\n" +
                    "strArray.forEach(function(elem){\n" +
                        "$(elem).each(function(index, element){\n" +
                            "$(element).prev('a').click(function(event){\n" +
                                "$(element).toggle();\n" +
                                "event.preventDefault();\n" +
                            "});\n" +
                        "});\n" +
                    "});\n" +
                "}");
        } catch (IOException e) {
            // The failure is only logged, and the page is still opened below.
            e.printStackTrace();
        }
        
        // baseLocation is joined without a separator, so it must end with one; the first page
        // shown is always the project's index.html.
        currentUrl = baseLocation + "index.html";
        openFile(currentUrl);
        
        return root;
        
    }

    /**
     * Captures the preview and saves it as a PNG trimmed of transparent borders. The work runs in
     * two stages: drawing on the UI thread through webView.post, then trimming, encoding and
     * writing on a new thread, after which the listener receives the path on the UI thread. Any
     * exception in the second stage is swallowed, and the listener is then not called.
     */
    public void saveScreenshot(final String path, final ScreenshotSavedListener listener) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webView == null) return;
                    // zoomOut returns false once no further zoom-out is possible, so the loop
                    // undoes any pinch zoom before drawing.
                    while (webView.zoomOut())
                        webView.zoomOut();
                    webView.requestLayout();
                    // The bitmap is at the selected pixel size, for example 1440 x 2960 at about
                    // 17 MB; if allocation fails, the OutOfMemoryError handler below shows a toast
                    // instead.
                    final Bitmap bitmap = Bitmap.createBitmap(selectedWidth, selectedHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // For example, a 750-pixel bitmap over a 375-pixel-wide iframe gives scale 2,
                    // so the page fills the bitmap.
                    float scale = (float) selectedWidth / viewportWidth;
                    canvas.scale(scale, scale);
                    // The drawing cache is enabled only around the draw call and switched back off
                    // right after it.
                    webView.setDrawingCacheEnabled(true);
                    webView.setWillNotCacheDrawing(false);
                    webView.buildDrawingCache(true);
                    webView.draw(canvas);
                    webView.setDrawingCacheEnabled(false);
                    webView.setWillNotCacheDrawing(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap trimmedBitmap = trimBitmap(bitmap);
                                bitmap.recycle();
                                FileOutputStream fos = new FileOutputStream(new File(path));
                                // PNG is lossless, so the quality argument 100 has no effect on
                                // the output.
                                trimmedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                trimmedBitmap.recycle();
                                // onSaved is delivered on the UI thread through the hosting
                                // activity.
                                if (listener != null) getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSaved(path);
                                    }
                                });
                            } catch (Exception ignored) {}
                        }
                    }).start();
                } catch (OutOfMemoryError ignored) {
                    ToastUtils.show(getContext(), "Memory not enough to load this resolution");
                }
            }
        });
    }
    
    /**
     * Performs the same capture as saveScreenshot, but the PNG keeps the full selected size with
     * no trimming, and onDone is called on the worker thread rather than the UI thread. Returns
     * without calling the listener when no WebView exists yet.
     */
    public void saveScreenshotWithCallback(final String path, final ScreenshotDoneListener listener) {
        if (webView == null) return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    while (webView.zoomOut())
                        webView.zoomOut();
                    webView.requestLayout();
                    final Bitmap bitmap = Bitmap.createBitmap(selectedWidth, selectedHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Uses the same scale rule as saveScreenshot: selected pixel width divided by
                    // viewport width.
                    float scale = (float) selectedWidth / viewportWidth;
                    canvas.scale(scale, scale);
                    webView.setDrawingCacheEnabled(true);
                    webView.setWillNotCacheDrawing(false);
                    webView.buildDrawingCache(true);
                    webView.draw(canvas);
                    webView.setDrawingCacheEnabled(false);
                    webView.setWillNotCacheDrawing(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileOutputStream fos = new FileOutputStream(new File(path));
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                bitmap.recycle();
                                if (listener != null) listener.onDone();
                            } catch (Exception ignored) {}
                        }
                    }).start();
                } catch (OutOfMemoryError ignored) {
                    ToastUtils.show(getContext(), "Memory not enough to load this resolution");
                }
            }
        });
    }

    /**
     * Reloads the current file into the existing iframe through a javascript: URL that rewrites
     * the iframe's document, without rebuilding the wrapper page, so the iframe keeps its current
     * size. If the file cannot be read, content stays empty and the iframe is written blank.
     */
    @Override
    public void reload() {
        webView.clearCache(true);
        webView.stopLoading();
        String content = "";
        try {
            content = org.jsoup.Jsoup.parse(new File(currentUrl.replace("file://", "")), "utf-8").outerHtml();
            // Escaped because it is spliced into the single-quoted doc.write argument below.
            content = JsEscaper.escape(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:var doc = document.getElementById('frame').contentDocument;\n" +
            "doc.write('" + content + "');\n" +
            "doc.close();");
    }
    
    /**
     * Shows a local file by building a wrapper page whose iframe has the current viewport size and
     * writing the file's parsed HTML into that iframe, rather than loading the file URL directly.
     * The wrapper is loaded with the project folder as its base URL.
     */
    @Override
    public void openFile(String url) {
        // Recorded first, so reload and later resolution picks reuse this file even if reading it
        // fails.
        this.currentUrl = url;
        createWebView();
        webView.clearCache(true);
        String content = "";
        try {
            content = org.jsoup.Jsoup.parse(new File(url.replace("file://", "")), "utf-8").outerHtml();
            content = JsEscaper.escape(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Load order: window.onload writes the content into the blank iframe. Each load of the
        // iframe, including the one after that write and any in-frame navigation, runs
        // onFrameLoaded, which injects injectedScript into the frame's head, reports the frame URL
        // to iFrameURL and hides the loading wheel.
        String page = "<html>\n" +
            "<head>\n" +
                "<script>\n" +
                    "window.onload = function() {\n" +
                        //resetting contentDocument for first loading
                        "var doc = document.getElementById('frame').contentDocument;\n" +
                        "doc.write('" + content + "');\n" +
                        "doc.close();\n" +
                    "}\n" + 
                    "function onFrameLoaded(){\n" +
                        "var doc = document.getElementById('frame').contentDocument;\n" +
                        "var frameWindow = document.getElementById('frame').contentWindow;\n" +
                        "var url = frameWindow.location.href;\n" +
                        //injecting jquery script
                        "var script = doc.createElement('script');\n" +
                        "script.type = 'text/javascript';\n" +
                        "script.text = '" + injectedScript + "';\n" +
                        "doc.head.appendChild(script);\n" +
                        "window.ResponsiveJavaScriptInterface.iFrameURL(url);\n" +
                        "window.ResponsiveJavaScriptInterface.showLoading(false);\n" +
                    "}\n" +
                "</script>\n" +
            "</head>\n" +
            "<body style='margin:0px; -webkit-transform:scale(1); -webkit-transform-origin:top left; position:absolute;'>\n" +
                "<iframe id='frame' width='" + viewportWidth + "' height='" + viewportHeight + "' src='about:blank' " +
                    "style='overflow:hidden; z-index:999999; margin:auto; border:none; display:block; background:#ACBEBE;' " +
                    "onload='onFrameLoaded()' " +
                    "allowtransparency='true' " +
                    "sandbox='allow-same-origin allow-forms allow-pointer-lock allow-popups allow-top-navigation allow-scripts' " +
                    "seamless />" +
            "</body>\n" +
        "</html>";
        webView.loadDataWithBaseURL("file://" + baseLocation, page, "text/html", "utf-8", null);
    }
    
    /**
     * Called from the page's JavaScript, on a thread other than the UI thread, whenever the iframe
     * loads. A local file URL pointing to an existing file becomes currentUrl, so reload and
     * resolution changes keep the page the user navigated to. about:blank is ignored, and any
     * other URL is undone with goBack on the UI thread and passed as a VIEW intent to
     * BottomBaseDialogFragment.
     */
    @JavascriptInterface
    public void iFrameURL(String url) {
        if (url.contains("file://") || url.contains("about:blank")) {
            if (url.contains("file://")) {
                File file = new File(url.replace("file://", ""));
                // URLs of directories or missing files leave currentUrl as it was.
                if (file.exists() && file.isFile())
                    currentUrl = url;
            }
            return;
        }
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        // View calls must happen on the UI thread, hence the post.
        webView.post(new Runnable() { public void run() { webView.goBack();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        BottomBaseDialogFragment.show(activity, getView().getRootView(), intent, "Select Browser"); } });
    }

    /**
     * Can be called from JavaScript off the UI thread, so the visibility change is posted to the
     * wheel; it does nothing before onCreateView has found the wheel. INVISIBLE keeps the wheel's
     * layout space.
     */
    @JavascriptInterface
    @Override
    public void showLoading(final boolean value) {
        if (progressWheel != null) progressWheel.post(new Runnable() { public void run() { progressWheel.setVisibility(value ? View.VISIBLE : View.INVISIBLE); } });
    }
    
    /**
     * Receives, on the UI thread, the path of a trimmed screenshot after saveScreenshot has
     * written it.
     */
    public interface ScreenshotSavedListener {
        void onSaved(String path);
    }
    
    /**
     * Signals from the worker thread that saveScreenshotWithCallback has finished writing; it is
     * not called on failure.
     */
    public interface ScreenshotDoneListener {
        void onDone();
    }
    
}
