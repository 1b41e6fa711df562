/*
 * Drives the preview tab, fragment 1 of a WebEditorActivity opened through WebEditorActivityTest's
 * helpers. The preview is the CustomWebView found among root_responsive's children. The page under
 * test is its last loadDataWithBaseURL call, recorded by the Robolectric shadow: the project HTML
 * escaped into a script string, inside a frame whose size follows the device and resolution
 * spinners. Other tests use the options menu for screenshots and saving. They also call the
 * WebView's chrome and view clients directly to check the geolocation prompt and request
 * interception.
 */
package com.raldanex.ovoweb.editor;

import static com.raldanex.ovoweb.editor.WebEditorActivityTest.menu;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.open;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.project;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.TemplateFiles;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.raldanex.ovoweb.webEditor.webView.CustomWebView;
import com.raldanex.ovoweb.widgets.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The responsive preview tab: device sizes, screenshots, saving the project, the WebView's hooks. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Returns the first CustomWebView among root_responsive's direct children, or null. Deeper
     * descendants are not searched.
     */
    static CustomWebView webView(WebEditorActivity activity) {
        ViewGroup root = activity.getFragmentAt(1).getView().findViewById(R.id.root_responsive);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof CustomWebView) return (CustomWebView) root.getChildAt(i);
        }
        return null;
    }

    static String loadedPage(WebEditorActivity activity) {
        // Always the most recent load, so after a spinner change it is the page rebuilt for the
        // new size.
        return shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
    }

    static void select(WebEditorActivity activity, int spinner, int position) {
        ((Spinner) activity.getFragmentAt(1).getView().findViewById(spinner)).setSelection(position);
        // Idling runs the selection callbacks posted by setSelection, which reload the preview
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewFramesThePageAtEachDeviceSize() throws Exception {
        File project = project("<html><body><h1>It's me</h1></body></html>");
        WebEditorActivity activity = open(project);
        // The base URL is the project folder with a trailing slash, so relative links in the page
        // resolve against the project's files.
        assertEquals("file://" + project.getAbsolutePath() + "/", shadowOf(webView(activity)).getLastLoadDataWithBaseURL().baseUrl);
        // The apostrophe and the slash of </h1> arrive escaped, because the page text sits inside
        // a quoted script string.
        assertTrue(loadedPage(activity).contains("<h1>It\\'s me<\\/h1>"));
        // Before any spinner change the frame is 1024 by 768.
        assertTrue(loadedPage(activity).contains("width='1024' height='768'"));

        // Device 0 with resolution 2 gives 375 by 667. Device 1 with resolution 0 gives 1024 by
        // 1366.
        select(activity, R.id.device, 0);
        select(activity, R.id.resolution, 2);
        assertTrue(loadedPage(activity).contains("width='375' height='667'"));
        select(activity, R.id.device, 1);
        select(activity, R.id.resolution, 0);
        assertTrue(loadedPage(activity).contains("width='1024' height='1366'"));
    }

    @Test
    public void previewPageCarriesJQueryAndThePrefixer() throws Exception {
        String page = loadedPage(open(project("<p>menu</p>")));
        // Both libraries are inlined as script text. The slash that opens jQuery's banner comment
        // is escaped like the page text.
        assertTrue(page.contains("script.text = '\\/*! jQuery v3.2.1") && page.contains("PrefixFree 1.0.7"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotWritesAPng() throws Exception {
        WebEditorActivity activity = open(project("<p>shot</p>"));
        menu(activity, R.id.action_screenshot);
        File pictures = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // The screenshot is written asynchronously. The test polls until exactly one file larger
        // than the eight-byte signature sits in the app's external Pictures folder.
        waitFor(() -> pictures.listFiles() != null && pictures.listFiles().length == 1 && pictures.listFiles()[0].length() > 8);
        byte[] signature = Arrays.copyOf(Files.readAllBytes(pictures.listFiles()[0].toPath()), 8);
        // The standard eight-byte PNG file signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, signature);
    }

    @Test
    public void saveProjectWritesPackAndThumbnail() throws Exception {
        WebEditorActivity activity = open(project("<p>keep</p>"));
        menu(activity, R.id.action_save_project);
        // The pack is named after the project, site, and the thumbnail is the same name plus .ovo,
        // both under ovoweb_template.
        File pack = new File(activity.getFilesDir(), "ovoweb_template/site");
        File thumbnail = new File(activity.getFilesDir(), "ovoweb_template/site.ovo");
        waitFor(() -> pack.length() > 0 && thumbnail.length() > 0);
        File restored = new File(activity.getFilesDir(), "restored");
        // Extracting the pack and reading index.html back proves the pack holds the project as it
        // stood at save time.
        assertEquals("", TemplateFiles.extractTemplate(activity, pack.getPath(), restored));
        assertEquals("<p>keep</p>", new String(Files.readAllBytes(new File(restored, "index.html").toPath())));
    }

    @Test
    public void geolocationPromptWaitsForThePermissionResult() throws Exception {
        WebEditorActivity activity = open(project("<p>map</p>"));
        // A one-element array lets the anonymous callback hand its answer back to the test.
        final boolean[] allowed = new boolean[1];
        // Calling the chrome client directly plays the part of a page asking for location. The
        // activity must ask for ACCESS_FINE_LOCATION and keep the callback until the result
        // arrives.
        shadowOf(webView(activity)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://maps.example", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // The user answers the system dialog a while later; memory may be collected meanwhile.
        System.gc();
        // Request code 1 with a granted result makes the activity show a confirmation dialog. Its
        // positive button must then call the kept callback with allow set to true.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);
    }

    @Test
    public void localModeServesOnlyTheProjectFiles() throws Exception {
        // style.css lies inside the project folder. secret.txt lies in its parent folder, outside
        // the project.
        File project = project("<link href='style.css'>");
        Files.write(new File(project, "style.css").toPath(), "p{}".getBytes());
        File outside = new File(project.getParentFile(), "secret.txt");
        Files.write(outside.toPath(), "secret".getBytes());
        WebEditorActivity activity = open(project);
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();

        // A file URL inside the project is answered with that file's bytes.
        WebResourceResponse css = client.shouldInterceptRequest(webView(activity), com.raldanex.ovoweb.launcher.WebEngineShadow.subRequest("file://" + project.getAbsolutePath() + "/style.css"));
        assertEquals("p{}", new String(css.getData().readAllBytes()));
        // A file outside the project and a remote https URL each get a response whose stream is
        // empty. The response is not null, since getData is called on it.
        WebResourceResponse secret = client.shouldInterceptRequest(webView(activity), com.raldanex.ovoweb.launcher.WebEngineShadow.subRequest("file://" + outside.getAbsolutePath()));
        assertEquals(0, secret.getData().available());
        WebResourceResponse remote = client.shouldInterceptRequest(webView(activity), "https://cdn.example/lib.js");
        assertEquals(0, remote.getData().available());
    }
}
