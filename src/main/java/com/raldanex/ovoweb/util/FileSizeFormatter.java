/*
 * Formats a byte count as text with a one-decimal value and a decimal (SI) or binary unit prefix.
 */
package com.raldanex.ovoweb.util;

import java.util.Locale;

public class FileSizeFormatter {

    public static String humanReadableSize(long sizeInBytes, boolean si) {
        int divisor = si ? 1000 : 1024;

        // Values below one unit, including negative counts, are printed as whole bytes.
        if (sizeInBytes < divisor) {
            return sizeInBytes + " B";
        }

        // The exponent is the floor of log base divisor, e.g. 1536 bytes with binary units gives
        // exp 1, prefix "Ki" and "1.5 KiB".
        int exp = (int) (Math.log(sizeInBytes) / Math.log(divisor));
        // Prefix letters are indexed from exp - 1, so exp 1 picks the first letter; binary
        // prefixes get a trailing "i".
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.ENGLISH, "%.1f %sB", sizeInBytes / Math.pow(divisor, exp), prefix);
    }

}
