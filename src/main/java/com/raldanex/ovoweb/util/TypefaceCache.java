/*
 * Supplies Typeface objects, loading asset fonts once and reusing them, and creating the others by
 * family name on every call.
 */
package com.raldanex.ovoweb.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    // Caches typefaces based on their file path and name, so that they don't have to be created
    // every time when they are referenced.
    private TypefaceCache() {}

    /**
     * Keyed by the full path string including the "asset:" prefix; guarded by synchronizing on
     * itself.
     */
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String fontPath, int style) {
        // Only paths with the "asset:" prefix are cached; null and other paths fall through to
        // Typeface.create.
        if (fontPath != null && fontPath.startsWith("asset:")) {
            // The lock makes concurrent first requests for the same font create it once.
            synchronized (cache) {
                try {
                    if (!cache.containsKey(fontPath)) {
                        // The style argument is not applied to asset fonts; the prefix is stripped
                        // to form the asset path.
                        Typeface t = Typeface.createFromAsset(context.getAssets(), fontPath.substring("asset:".length()));
                        cache.put(fontPath, t);
                    }
                    return cache.get(fontPath);
                } catch (Exception e) {
                    // A failed load is not stored, so the next call for that path tries again.
                    return Typeface.DEFAULT;
                }
            }
        }
        return Typeface.create(fontPath, style);
    }
}
