/*
 * newInstance stores the type, the range and the starting value in the arguments Bundle, so they
 * survive the fragment being recreated. onCreateDialog reads them back into a NumberPicker shown
 * inside an AlertDialog. OK casts the target fragment to DialogListener and passes it the type and
 * the picked value, while cancel only closes the dialog. The caller must set a target fragment
 * that implements DialogListener before showing it.
 */
package com.raldanex.ovoweb.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Picks a number in a range: a page of the page system, or a line to go to. The choice goes to the
 * target fragment.
 */
public class PageSelectDialog extends DialogFragment {
    public enum DialogType {
        SelectPage, GoToLine
    }

    public interface DialogListener {
        void onDialogResult(DialogType type, int value);
    }

    public static PageSelectDialog newInstance(DialogType type, int min, int max, int current) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putInt("min", min);
        args.putInt("max", max);
        args.putInt("current", current);
        PageSelectDialog dialog = new PageSelectDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getSerializable returns an Object, so it is cast back to the enum stored by newInstance.
        final DialogType type = (DialogType) requireArguments().getSerializable("type");
        final NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(requireArguments().getInt("min"));
        picker.setMaxValue(requireArguments().getInt("max"));
        // Set after the range, since the picker keeps its value inside the minimum and maximum it
        // already has.
        picker.setValue(requireArguments().getInt("current"));
        // The title follows the type: GoToLine gives "Go to line" and every other type gives
        // "Select page".
        return new AlertDialog.Builder(requireContext())
                .setTitle(type == DialogType.GoToLine ? "Go to line" : "Select page")
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DialogListener) getTargetFragment()).onDialogResult(type, picker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
