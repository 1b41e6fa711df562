package com.zhihu.matisse;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the Matisse gallery picker's MIME type sets (Matisse is not served).
 */
public final class b_2 {

    private b_2() {}

    /**
     * The image types.
     */
    public static Set<String> a() {
        return Collections.singleton("image/*");
    }
}
