/*
 * Shows the fixed ENCODINGS list as single-choice items, with the stored encoding pre-checked. A
 * tap passes the chosen name to the target fragment and closes the dialog. The fragment must have
 * a target that implements ChoiceListener, because the cast in the click handler is not checked.
 */
package com.raldanex.ovoweb.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.raldanex.ovoweb.settings.AppSettings;

import java.util.Arrays;

/**
 * Lists the text encodings the editor can read and write; the choice goes to the target fragment.
 */
public class ChoiceDialogFragment extends DialogFragment {
    static final String[] ENCODINGS = {"UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII", "windows-1252"};

    public interface ChoiceListener {
        void onEncodingSelected(String encoding);
    }

    public static ChoiceDialogFragment newInstance() {
        return new ChoiceDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the stored encoding is not in the list, indexOf gives -1 and no item starts checked.
        int current = Arrays.asList(ENCODINGS).indexOf(AppSettings.getEncoding(requireContext()));
        return new AlertDialog.Builder(requireContext())
                .setTitle("Encoding")
                .setSingleChoiceItems(ENCODINGS, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChoiceListener) getTargetFragment()).onEncodingSelected(ENCODINGS[which]);
                        dismiss();
                    }
                })
                .create();
    }
}
