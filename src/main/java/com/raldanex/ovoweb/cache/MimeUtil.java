/*
 * Cuts a Content-Type value at its first semicolon, then trims and lower-cases what is left.
 */
package com.raldanex.ovoweb.cache;

import java.util.Locale;

/**
 * Reads the MIME type out of a Content-Type header.
 */
public final class MimeUtil {

    private MimeUtil() {
    }

    /**
     * "Video/MP4; charset=binary" gives "video/mp4"; a missing header gives "application/octet-stream".
     */
    public static String getMimeType(String contentType) {
        // A blank header also gives the default; a value of only parameters, such as " ; x", gives
        // an empty string.
        if (contentType == null || contentType.trim().isEmpty()) {
            return "application/octet-stream";
        }
        int separator = contentType.indexOf(';');
        String type = separator >= 0 ? contentType.substring(0, separator) : contentType;
        // Locale.ENGLISH keeps the lower-casing the same whatever the device's locale.
        return type.trim().toLowerCase(Locale.ENGLISH);
    }
}
