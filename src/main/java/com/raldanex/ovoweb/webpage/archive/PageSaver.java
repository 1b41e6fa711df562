/*
 * Writes a page and its resources into a folder and then renames that folder. saveResource picks a
 * relative path by MIME type, writes binary data at once, holds text, scripts and stylesheets in
 * memory, and records each URL's relative path in links. finish rewrites every held text so
 * references to those URLs point at local paths, writes the texts out, and moves the folder beside
 * itself under the target name, so all saveResource calls must come before finish.
 */
package com.raldanex.ovoweb.webpage.archive;

import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PageSaver {

    /**
     * Held text keyed by its own content; identical texts share one entry and the later path wins.
     */
    private HashMap<String, SavedResource> resources;
    private HashMap<String, String> links;

    private File directory;
    /**
     * Set by the first html resource, which alone becomes index.html.
     */
    private boolean indexWritten;

    public PageSaver(File directory) {
        indexWritten = false;
        resources = new HashMap<String, SavedResource>();
        links = new HashMap<String, String>();
        this.directory = directory;
    }

    /**
     * For /x/tmp and name Page this gives /x/Page/, with a trailing separator.
     */
    private String getSiblingDirPath(String name, String originPath) {
        File originFile = new File(originPath);
        return originFile.getParentFile().getAbsolutePath() + File.separator + name + File.separator;
    }

    private String sanitizeName(String name) {
        // Every character other than word characters, dot and hyphen becomes "_". Names over 127
        // characters become their first 120 characters plus "...", which is 123 in all. A name of
        // dots alone, or none, gets a leading "_" so that it cannot name this or a parent folder.
        String cleanName = name.replaceAll("[^\\w.-]", "_");
        if (cleanName.matches("\\.*"))
            cleanName = "_" + cleanName;
        if (cleanName.length() > 127)
            cleanName = cleanName.substring(0, 120) + "...";
        return cleanName;
    }

    /**
     * Unlike sanitizeName, an over-long name keeps its last 127 characters, so the extension
     * survives.
     */
    private String guessSafeFileName(String url, String mimeType) {
        String safeName = URLUtil.guessFileName(url, null, mimeType);
        safeName = safeName.replaceAll("[^\\w.-]", "_");
        final int safeNameLength = safeName.length();
        if (safeNameLength > 127)
            return safeName.substring(safeNameLength - 127, safeNameLength);
        return safeName;
    }

    public void finish(String targetName) {
        final String cleanTargetName = sanitizeName(targetName);

        // Replace references to each original URL in the saved text with its local relative path
        for (Map.Entry<String, String> link : links.entrySet()) {
            final String key = link.getKey();
            final String name = link.getValue();
            URL url = null;
            try {
                url = new URL(key);
                // getFile is path plus query; for a file part /css/a.css, urlPath is css/a.css,
                // and the pattern also matches it after leading slashes or dots, as in
                // ../css/a.css.
                String urlPath = url.getFile().isEmpty() ? "" : url.getFile().substring(1);
                String urlPathPattern = "(\\/+)?(\\.+)?(\\/+)?" + java.util.regex.Pattern.quote(urlPath);
                String schemeRelative = key.replace("http:", "").replace("https:", "");
                // The full URL is replaced before its scheme-relative form and bare path, so no
                // host is left in front of the local name; paths of one character or none, such as
                // the site root, change nothing. Keys are the texts, so edited texts go into a new
                // map that replaces the old one.
                HashMap<String, SavedResource> newResources = new HashMap<String, SavedResource>();
                for (String resource : resources.keySet())
                    newResources.put(urlPath.length() > 1 ? resource.replace(key, name).replace(schemeRelative, name).replaceAll(urlPathPattern, name) : resource, resources.get(resource));
                resources.clear();
                resources.putAll(newResources);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, SavedResource> entry : resources.entrySet()) {
            final String text = entry.getKey().trim();
            File file = new File(entry.getValue().path);
            file.getParentFile().mkdirs();
            // A path already on disk, such as a binary from saveResource or another text with the
            // same guessed name, is not overwritten.
            if (file.exists())
                continue;
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(text.getBytes(entry.getValue().charset));
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File toFile = new File(getSiblingDirPath(cleanTargetName, directory.getPath()));
        // An existing folder of that name is deleted first so the rename can take its place.
        if (toFile.exists())
            FileUtils.deleteQuietly(toFile);
        directory.renameTo(toFile);
    }

    public void saveResource(byte[] resourceData, String resourceMime, String charset, String resourceUrl) {
        try {
            String targetPath = directory.getAbsolutePath();
            String path = "";
            // html is tested first, so an html type lacking "text", such as application/xhtml+xml,
            // still gets an html path but is written as bytes below.
            if (resourceMime.contains("html")) {
                if (!indexWritten) {
                    path = targetPath + File.separator + "index.html";
                    indexWritten = true;
                } else {
                    final String name = guessSafeFileName(resourceUrl, resourceMime);
                    // A later page keeps its guessed name with the extension swapped, so about.htm
                    // becomes about.html.
                    path = targetPath + File.separator + name.replace("." + FilenameUtils.getExtension(name), ".html");
                }
            } else if (resourceMime.contains("image")) {
                path = targetPath + File.separator + "images" + File.separator + guessSafeFileName(resourceUrl, resourceMime);
            } else if (resourceMime.contains("javascript")) {
                path = targetPath + File.separator + "scripts" + File.separator
                        + guessSafeFileName(resourceUrl, "text/javascript").replace(".txt", ".js");
            } else if (resourceMime.contains("css")) {
                path = targetPath + File.separator + "stylesheets" + File.separator +
                        guessSafeFileName(resourceUrl, "text/css").replace(".txt", ".css");
            } else
                path = targetPath + File.separator + "files" + File.separator + guessSafeFileName(resourceUrl, resourceMime);

            // Only these types are decoded and held for link rewriting; anything else, images
            // included, is written at once.
            if (resourceMime.contains("text") || resourceMime.contains("javascript") || resourceMime.contains("css")) {
                final String resourceText = new String(resourceData, charset);
                String internalData = resourceText;

                if (resourceMime.contains("html")) {
                    Document doc = Jsoup.parse(resourceText);
                    // finish encodes the file in this charset, so a page declaring none gets a
                    // meta tag naming it at the start of head.
                    if (doc.select("meta[http-equiv=content-type], meta[charset]").isEmpty()) {
                        doc.select("head").prepend("<meta http-equiv=\"content-type\"" +
                                " content=\"text/html; charset=" + charset + "\">");
                        internalData = doc.outerHtml();
                    }
                }

                resources.put(internalData, new SavedResource(charset, path));
            } else {
                File filePath = new File(path);
                filePath.getParentFile().mkdirs();
                FileOutputStream fop = new FileOutputStream(filePath.getPath());
                fop.write(resourceData);
                fop.close();
            }

            // Stripping the directory prefix turns /d/images/a.png into images/a.png; a repeated
            // URL overwrites its earlier path.
            links.put(resourceUrl, path.replace(directory.getAbsolutePath() + File.separator, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
