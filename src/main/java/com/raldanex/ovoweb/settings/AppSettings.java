/*
 * Static getters and setters for editor and app settings, each mapping to one key with its own
 * default. They share the default shared preferences with AppPreferences, so keys must not clash
 * with its "address", "port" and "serverStarted". Writes use apply, and the last group of methods
 * only forwards to the matching getters.
 */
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

    /**
     * Stored as an int under "theme". setTheme accepts any int, and a value outside these three,
     * such as 5, makes isLightTheme and isDarkTheme both false.
     */
    public static final int THEME_DARK = 0;
    public static final int THEME_BLACK = 1;
    public static final int THEME_LIGHT = 2;

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static int getThemeValue(Context context) {
        // With no stored theme, the theme is dark.
        return prefs(context).getInt(KEY_THEME, THEME_DARK);
    }

    public static boolean isLightTheme(Context context) {
        return getThemeValue(context) == THEME_LIGHT;
    }

    public static boolean isDarkTheme(Context context) {
        // THEME_BLACK gives false from both this check and isLightTheme.
        return getThemeValue(context) == THEME_DARK;
    }

    /**
     * The accessory bar takes the bottom of the editor screen, so content keeps space below it
     * while the bar is on.
     */
    public static boolean hasBottomSpace(Context context) {
        // Returns the same value as getAccessoryView, so it defaults to true.
        return getAccessoryView(context);
    }

    /**
     * Shared by the boolean settings; each caller passes its own default, which is used while the
     * key has never been written.
     */
    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    static void putBoolean(Context context, String key, boolean value) {
        // apply writes in the background, and a read right after already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getMonospace(Context context) {
        return getBoolean(context, "monospace", false);
    }

    public static void setMonospace(Context context, boolean value) {
        putBoolean(context, "monospace", value);
    }

    public static boolean getSyntaxHighlight(Context context) {
        // Syntax highlighting, wrapping, line numbers and code completion default to on; monospace
        // and read-only default to off.
        return getBoolean(context, "syntax_highlight", true);
    }

    public static void setSyntaxHighlight(Context context, boolean value) {
        putBoolean(context, "syntax_highlight", value);
    }

    public static boolean getWrapContent(Context context) {
        return getBoolean(context, "wrap_content", true);
    }

    public static void setWrapContent(Context context, boolean value) {
        putBoolean(context, "wrap_content", value);
    }

    public static boolean getLineNumbers(Context context) {
        return getBoolean(context, "line_numbers", true);
    }

    public static void setLineNumbers(Context context, boolean value) {
        putBoolean(context, "line_numbers", value);
    }

    public static boolean getCodeCompletion(Context context) {
        return getBoolean(context, "code_completion", true);
    }

    public static void setCodeCompletion(Context context, boolean value) {
        putBoolean(context, "code_completion", value);
    }

    public static boolean getReadOnly(Context context) {
        return getBoolean(context, "read_only", false);
    }

    public static void setReadOnly(Context context, boolean value) {
        putBoolean(context, "read_only", value);
    }

    public static boolean getStorageAccessFramework(Context context) {
        // Off until set, like text suggestions, ignoring the back button and error reports.
        return getBoolean(context, "storage_access_framework", false);
    }

    public static void setStorageAccessFramework(Context context, boolean value) {
        putBoolean(context, "storage_access_framework", value);
    }

    public static boolean getTextSuggestions(Context context) {
        return getBoolean(context, "text_suggestions", false);
    }

    public static void setTextSuggestions(Context context, boolean value) {
        putBoolean(context, "text_suggestions", value);
    }

    public static boolean getIgnoreBackButton(Context context) {
        return getBoolean(context, "ignore_back_button", false);
    }

    public static void setIgnoreBackButton(Context context, boolean value) {
        putBoolean(context, "ignore_back_button", value);
    }

    public static boolean getPageSystem(Context context) {
        return getBoolean(context, "page_system", true);
    }

    public static void setPageSystem(Context context, boolean value) {
        putBoolean(context, "page_system", value);
    }

    public static boolean getSendErrorReports(Context context) {
        return getBoolean(context, "send_error_reports", false);
    }

    public static void setSendErrorReports(Context context, boolean value) {
        putBoolean(context, "send_error_reports", value);
    }

    public static boolean getAccessoryView(Context context) {
        // On by default, so hasBottomSpace is true until the setting is turned off.
        return getBoolean(context, KEY_ACCESSORY_VIEW, true);
    }

    public static void setAccessoryView(Context context, boolean value) {
        putBoolean(context, KEY_ACCESSORY_VIEW, value);
    }

    public static int getFontSize(Context context) {
        // Text size defaults to 16, and setFontSize stores any int without a range check.
        return prefs(context).getInt("font_size", 16);
    }

    public static void setFontSize(Context context, int size) {
        prefs(context).edit().putInt("font_size", size).apply();
    }

    public static String getEncoding(Context context) {
        // Falls back to "UTF-8" until an encoding is stored; setEncoding does not check the name.
        return prefs(context).getString("encoding", "UTF-8");
    }

    public static void setEncoding(Context context, String encoding) {
        prefs(context).edit().putString("encoding", encoding).apply();
    }

    public static void setTheme(Context context, int theme) {
        prefs(context).edit().putInt(KEY_THEME, theme).apply();
    }

    /** Light backgrounds take the inverted (dark) text colour. */
    public static boolean isThemeInverted(Context context) {
        // Only THEME_LIGHT counts as inverted; the dark and black themes do not.
        return isLightTheme(context);
    }

    public static boolean isPageHintShown(Context context) {
        // False until setPageHintShown(true) stores it.
        return getBoolean(context, "page_hint_shown", false);
    }

    public static void setPageHintShown(Context context, boolean shown) {
        putBoolean(context, "page_hint_shown", shown);
    }

    // The editor reads the same settings under these names.

    public static boolean isAccessoryViewEnabled(Context context) {
        // These methods read the same keys and defaults as the getters above, so changing a
        // default there changes both names.
        return getAccessoryView(context);
    }

    public static boolean isWrapContent(Context context) {
        return getWrapContent(context);
    }

    public static boolean isSyntaxHighlightEnabled(Context context) {
        return getSyntaxHighlight(context);
    }

    public static boolean isCodeCompletionEnabled(Context context) {
        return getCodeCompletion(context);
    }

    public static boolean isMonospace(Context context) {
        return getMonospace(context);
    }

    public static boolean isReadOnly(Context context) {
        return getReadOnly(context);
    }

    public static boolean isSuggestionsEnabled(Context context) {
        return getTextSuggestions(context);
    }
}
