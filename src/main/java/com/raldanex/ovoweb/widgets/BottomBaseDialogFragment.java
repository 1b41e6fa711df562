/*
 * Hosts a BottomBaseDialog in a DialogFragment and, while the dialog is still open, replaces
 * itself with a fresh fragment when the configuration changes. show() builds the fragment, clears
 * the shown flag and shows it. onCreateDialog builds the dialog from the fields, or from the
 * arguments and the host activity after a system restore, and tells it whether it is being
 * recreated. The flag is static, so every instance shares it.
 */
package com.raldanex.ovoweb.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public class BottomBaseDialogFragment extends DialogFragment {
    BottomBaseDialog baseDialog;

    // set when the fragment is recreated after a configuration change
    private static boolean shown;
    Intent intent;
    String title;
    AppCompatActivity activity;
    View view;

    public BottomBaseDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public BottomBaseDialogFragment(AppCompatActivity activity, View view, Intent intent, String title) {
        this.activity = activity;
        this.title = title;
        this.intent = intent;
        this.view = view;
        // Kept in the arguments too: the system restores the fragment through the no-argument
        // constructor, which sets none of the fields.
        Bundle arguments = new Bundle();
        arguments.putParcelable("intent", intent);
        arguments.putString("title", title);
        setArguments(arguments);
    }

    public static void show(AppCompatActivity activity, View view, Intent intent, String title) {
        BottomBaseDialogFragment dialogFragment = new BottomBaseDialogFragment(activity, view, intent, title);
        // Cleared before showing, so a dialog opened fresh is not marked as recreated by a
        // configuration change that happened earlier.
        dialogFragment.resetShownFlag();
        dialogFragment.show(activity.getSupportFragmentManager(), "fragment_bottom_base_dialog");
    }

    public void resetShownFlag() {
        shown = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null activity means the no-argument constructor created this fragment, so the intent
        // and title are read back from the arguments.
        if (activity == null) {
            activity = (AppCompatActivity) getActivity();
            intent = getArguments().getParcelable("intent");
            title = getArguments().getString("title");
        }
        baseDialog = new BottomBaseDialog(activity, view, intent, title);
        baseDialog.setRecreated(shown);
        return baseDialog;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Once the dialog has been dismissed, no replacement is made.
        if (baseDialog.dismissed) return;
        baseDialog.setRecreated(true);
        // Set before the replacement is added, so its onCreateDialog passes true to setRecreated.
        shown = true;
        BottomBaseDialogFragment replacement = new BottomBaseDialogFragment(activity, view, intent, title);
        // The add and the remove run in one transaction.
        activity.getSupportFragmentManager().beginTransaction()
                .add(replacement, "fragment_bottom_base_dialog")
                .remove(this)
                .commit();
        super.onConfigurationChanged(newConfig);
    }
}
