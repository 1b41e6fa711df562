package com.zhihu.matisse;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Matisse gallery picker's MIME type sets (Matisse is not served).
 */
public final class MimeType {

    private MimeType() {}

    public static Set<String> ofImage() {
        // Returns one wildcard string, unlike the library's set of MimeType constants.
        return Collections.singleton("image/*");
    }
}
