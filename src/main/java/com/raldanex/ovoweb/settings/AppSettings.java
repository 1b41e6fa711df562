package com.raldanex.ovoweb.settings;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. Each setting is read and written
 * under one key.
 */
public class AppSettings {

    /** Editor theme chosen in the web editor's settings (setTheme): THEME_DARK, THEME_BLACK or THEME_LIGHT. */
    static final String KEY_THEME = "theme";
    /** Whether the accessory bar sits under the editor (setAccessoryView). */
    static final String KEY_ACCESSORY_VIEW = "accessory_view";

    public static final int THEME_DARK = 0;
    public static final int THEME_BLACK = 1;
    public static final int THEME_LIGHT = 2;

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static int getThemeValue(Context context) {
        return prefs(context).getInt(KEY_THEME, THEME_DARK);
    }

    public static boolean isLightTheme(Context context) {
        return getThemeValue(context) == THEME_LIGHT;
    }

    public static boolean isDarkTheme(Context context) {
        return getThemeValue(context) == THEME_DARK;
    }

    /**
     * The accessory bar takes the bottom of the editor screen, so content keeps space below it
     * while the bar is on.
     */
    public static boolean hasBottomSpace(Context context) {
        return prefs(context).getBoolean(KEY_ACCESSORY_VIEW, true);
    }
}
