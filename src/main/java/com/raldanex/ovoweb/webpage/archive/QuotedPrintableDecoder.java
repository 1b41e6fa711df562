/*
 * Decodes quoted-printable bytes: = before CRLF is dropped as a soft line break, = before two hex
 * digits becomes one byte, and other bytes are copied; a malformed or cut-off escape, or null
 * input, gives null.
 */
package com.raldanex.ovoweb.webpage.archive;

import java.io.ByteArrayOutputStream;

public class QuotedPrintableDecoder {

    private static byte EQUALS_SIGN = '=';

    public static byte[] decodeQuotedPrintable(byte[] encodedBytes) {
        if (encodedBytes == null) {
            return null;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = 0; i < encodedBytes.length; i++) {
            // A byte of 0x80 or more turns negative here, but buffer.write keeps only the low
            // eight bits, so it is copied unchanged.
            int b = encodedBytes[i];
            if (b == EQUALS_SIGN) {
                try {
                    // Soft line break
                    if ((char) encodedBytes[i + 1] == '\r' && (char) encodedBytes[i + 2] == '\n') {
                        i += 2;
                        continue;
                    }
                    // Hex digits may be either case; a bare =\n without \r fails here and returns
                    // null.
                    int high = Character.digit((char) encodedBytes[++i], 16);
                    int low = Character.digit((char) encodedBytes[++i], 16);
                    if (high == -1 || low == -1) {
                        return null;
                    }
                    // "=3D" gives high=3 and low=13, so 61, which is '='.
                    buffer.write((char) ((high << 4) + low));
                } catch (ArrayIndexOutOfBoundsException e) {
                    return null;
                }
            } else {
                buffer.write(b);
            }
        }
        return buffer.toByteArray();
    }

}
