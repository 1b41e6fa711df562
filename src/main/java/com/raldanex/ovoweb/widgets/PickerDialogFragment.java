/*
 * Shows a list of theme names. A tap maps the row index through THEME_VALUES and passes that
 * AppSettings value to the target fragment, which must implement PickerListener. A list dialog
 * built with setItems closes itself after the tap.
 */
package com.raldanex.ovoweb.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.raldanex.ovoweb.settings.AppSettings;

/**
 * Picks the editor theme; the AppSettings theme value goes to the target fragment.
 */
public class PickerDialogFragment extends DialogFragment {
    /**
     * Parallel to THEME_VALUES: the same index names and values one theme, so the two arrays must
     * change together and keep the same length.
     */
    static final String[] THEMES = {"Dark", "Black", "Light"};
    static final int[] THEME_VALUES = {AppSettings.THEME_DARK, AppSettings.THEME_BLACK, AppSettings.THEME_LIGHT};

    public interface PickerListener {
        void onThemeSelected(int theme);
    }

    public static PickerDialogFragment newInstance() {
        return new PickerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Theme")
                .setItems(THEMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((PickerListener) getTargetFragment()).onThemeSelected(THEME_VALUES[which]);
                    }
                })
                .create();
    }
}
