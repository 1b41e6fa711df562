package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in: the app's own short-toast helper, which the obfuscator moved under this name. It keeps
 * the name so that its callers stay as they are.
 */
public class b_2 {

    public static void a(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void a(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
