/*
 * Replaces WebView under Robolectric so pages can be loaded and archived in tests. loadUrl defers
 * load to the main looper; load fetches the page and each linked resource through read, which
 * records each URL's content type in types, reporting to the clients as it goes. saveWebArchive
 * later reads every URL in types again, in load order, and writes them as one multipart MHTML
 * file.
 */
package com.raldanex.ovoweb.launcher;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays the WebView engine, which Robolectric lacks: a loaded page (file: or http:) is read after
 * the call returns, each resource it links is requested through the client (one that fails is
 * reported as a sub-resource error), progress, title and the page's end are reported, and
 * saveWebArchive writes an MHTML archive as the engine does.
 */
@Implements(WebView.class)
public class WebEngineShadow extends ShadowWebView {
    @RealObject
    WebView view;
    private String title;
    /**
     * Insertion order keeps each page ahead of the resources it links, in document order; a null
     * value means the type is still to be taken from the response.
     */
    private final Map<String, String> types = new LinkedHashMap<>();

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        // The superclass call records the URL, which saveWebArchive compares through getUrl to
        // pick the page part.
        super.loadUrl(url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs when the main looper is next advanced, so the caller returns before any
                // client callback.
                load(url);
            }
        });
    }

    private void load(String url) {
        try {
            // Set before read, which fills only null types, so the page is always archived as
            // text/html.
            types.put(url, "text/html");
            Document page = Jsoup.parse(new String(read(url), StandardCharsets.UTF_8));
            title = page.title();
            String base = url.substring(0, url.lastIndexOf('/') + 1);
            for (Element link : page.select("link[href], script[src], img[src]")) {
                String resource = base + link.attr(link.hasAttr("href") ? "href" : "src");
                types.put(resource, null);
                // The client sees each request; its returned response is not used and the bytes
                // come from read.
                getWebViewClient().shouldInterceptRequest(view, resource);
                try {
                    read(resource);
                } catch (Exception e) {
                    // A resource that fails is reported for its own request and left out.
                    types.remove(resource);
                    getWebViewClient().onReceivedError(view, subRequest(resource), null);
                    if (getWebViewClient() == null) return; // the client gave the page up
                }
            }
            getWebChromeClient().onProgressChanged(view, 50);
            getWebViewClient().onPageFinished(view, url);
        } catch (Exception e) {
            // Any failure reading or parsing the page itself is reported as a main-frame error
            // with code -2 and the exception text.
            getWebViewClient().onReceivedError(view, -2, e.toString(), url);
        }
    }

    public static WebResourceRequest subRequest(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private byte[] read(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            if (types.get(url) == null) {
                types.put(url, connection.getContentType());
            }
            return IOUtils.toByteArray(in);
        }
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }

    /** The page as quoted-printable text, the rest in base64, named by Content-Location. */
    @Implementation
    protected void saveWebArchive(String path, boolean autoname, ValueCallback<String> callback) throws Exception {
        StringBuilder out = new StringBuilder("From: <Saved by the test engine>\r\nSubject: " + title
                + "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/related; type=\"text/html\"; boundary=\"part\"\r\n\r\n");
        for (String url : types.keySet()) {
            byte[] data = read(url);
            boolean page = url.equals(getUrl());
            out.append("--part\r\nContent-Type: ").append(types.get(url)).append("\r\nContent-Transfer-Encoding: ")
                    .append(page ? "quoted-printable" : "base64").append("\r\nContent-Location: ").append(url).append("\r\n\r\n");
            if (page) {
                // Equals signs are escaped before anything else so the soft breaks added next are
                // not escaped; lone newlines become CRLF.
                String text = new String(data, StandardCharsets.UTF_8).replace("=", "=3D").replace("\n", "\r\n");
                // Inserts a soft break after every 60 characters that another character follows: a
                // 130-character line becomes 60=, 60=, then 10 characters.
                out.append(text.replaceAll("([^\r\n]{60})(?=[^\r\n])", "$1=\r\n"));
            } else {
                out.append(Base64.encodeToString(data, Base64.CRLF));
            }
            out.append("\r\n");
        }
        out.append("--part--\r\n");
        try (FileOutputStream file = new FileOutputStream(path)) {
            file.write(out.toString().getBytes(StandardCharsets.US_ASCII));
        }
        // The callback receives the path written, as autoname is ignored.
        callback.onReceiveValue(path);
    }
}
