/*
 * Builds service and page URLs from encoded fragments joined with fixed separators. Every fragment
 * goes through decode at call time, so each public method returns a freshly built plain string.
 * buildRequestUrl joins getBaseUrl, the private request path, the caller's id and getUrlSuffix in
 * that order.
 */
package com.raldanex.ovoweb.util;

import android.util.Base64;

import java.net.URLDecoder;

public class UrlBuilder {

    private static String dot = ".";
    private static String schemeSeparator = "://";
    private static String slash = "/";

    /**
     * URL-decodes the input as UTF-8, takes the result's bytes as ISO-8859-1, Base64-decodes them
     * and reads those as UTF-8; any failure yields "" in place of that fragment.
     */
    private static String decode(String input) {
        try {
            return new String(Base64.decode(URLDecoder.decode(input, "UTF-8").getBytes("ISO8859_1"), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPrefixedPath() {
        return getPathPrefix() + dot + decode("cGhwP2RlbGltPXwmdHlwZT1mbGFzaA%3D%3D%0A");
    }

    public static String buildRequestUrl(String id) {
        // The id is inserted as given, with no encoding, between the request path and the suffix.
        return getBaseUrl() + getRequestPath() + id + getUrlSuffix();
    }

    public static String buildPageUrl(String directory, String fileName) {
        // Scheme, three dot-joined host parts, then the caller's directory and file name, and a
        // decoded extension after a dot.
        return
                decode("aHR0cHM%3D%0A")
                + schemeSeparator
                + decode("d3d3%0A")
                + dot
                + decode("dGVtcGxhdGVtb25zdGVy%0A")
                + dot
                + decode("Y29t%0A")
                + slash
                + directory
                + slash
                + fileName
                + dot
                + decode("aHRtbA%3D%3D%0A");
    }

    public static String getAltPrefixedPath() {
        return getPathPrefix() + dot + decode("cGhwP2RlbGltPXwmdHlwZT13ZWJzaXRl%0A");
    }

    public static String getRelativePath() {
        return decode("Y2F0ZWdvcmllcw%3D%3D%0A") + dot + decode("cGhwP2xvY2FsZT1lbiZkZWxpbT18JmxpbmVicmVhaz0k%0A");
    }

    public static String getAltRelativePath() {
        return decode("dGVtcGxhdGVfY2F0ZWdvcmllcw%3D%3D%0A") + dot + decode("cGhwP2RlbGltPXwmbGluZWJyZWFrPSQ%3D%0A");
    }

    public static String getAltServiceUrl() {
        return getAltBaseUrl() + decode("P3ByX2NvZGU9NUE5NmxlN2dCWk5TNk8zMm9BZUlyeDg1YzhQYTloJmFjdD1hZGQmdGVtcGw9%0A");
    }

    public static String getUrlSuffix() {
        return decode(
                "JmxvZ2luPW92b19zb2Z0d2FyZSZ3ZWJhcGlwYXNzd29yZD0xY2UyNWVkODY3YjYwNmMzN2Q3MmEw%0AZmMwMDk2YzJlNQ%3D%3D%0A"
        );
    }

    public static String getBaseUrl() {
        return
            decode("aHR0cA%3D%3D%0A")
            + schemeSeparator
            + decode("d3d3%0A")
            + dot
            + decode("dGVtcGxhdGVtb25zdGVy%0A")
            + dot
            + decode("Y29t%0A")
            + slash
            + decode("d2ViYXBp%0A")
            + slash
        ;
    }

    private static String getPathPrefix() {
        return decode("ZmVhdHVyZWQ%3D%0A");
    }

    private static String getRequestPath() {
        return decode("dGVtcGxhdGVfeG1s%0A") + dot + decode("cGhwP3RlbXBsYXRlX251bWJlcj0%3D%0A");
    }

    private static String getAltBaseUrl() {
        return
            decode("aHR0cA%3D%3D%0A")
            + schemeSeparator
            + decode("d3d3%0A")
            + dot
            + decode("dGVtcGxhdGVoZWxw%0A")
            + dot
            + decode("Y29t%0A")
            + slash
            + decode("cHJlc2V0%0A")
            + slash
            + decode("Y2FydA%3D%3D%0A")
            + dot
            + decode("cGhw%0A")
        ;
    }
}
