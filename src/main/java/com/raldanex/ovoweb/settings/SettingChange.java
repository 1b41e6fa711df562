package com.raldanex.ovoweb.settings;

/**
 * Which editor setting the settings tab changed, handed to EditorFragment.onSettingChanged.
 */
public enum SettingChange {
    LINE_NUMERS, CODE_COMPLETION, SYNTAX, WRAP_CONTENT, MONOSPACE, READ_ONLY, FONT_SIZE, TEXT_SUGGESTIONS, ACCESSORY_VIEW, ENCODING, THEME_CHANGE
}
