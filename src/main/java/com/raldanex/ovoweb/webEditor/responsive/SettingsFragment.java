/*
 * Shows the editor's settings panel. It reads each boolean setting from AppSettings once when
 * created, shows those values on switches, and writes each toggle straight back to AppSettings.
 * Eight switch listeners, plus the font size, encoding and theme choices, then tell the host
 * WebEditorActivity's fragment at index 0, cast to EditorFragment, which setting changed through
 * onSettingChanged. The storage access, back button, page system and error report switches only
 * store their value. Font size uses an inline NumberPicker dialog, while encoding and theme open
 * dialog fragments that target this fragment and pair with the two listener methods at the end.
 */
package com.raldanex.ovoweb.webEditor.responsive;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.settings.AppSettings;
import com.raldanex.ovoweb.settings.SettingChange;
import com.raldanex.ovoweb.util.ViewUtils;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.raldanex.ovoweb.widgets.ChoiceDialogFragment;
import com.raldanex.ovoweb.widgets.PickerDialogFragment;
import com.raldanex.ovoweb.widgets.Switch;

/**
 * Implements both dialog listener interfaces so that this fragment can be set as the target of the
 * encoding and theme dialogs.
 */
public class SettingsFragment extends Fragment implements ChoiceDialogFragment.ChoiceListener, PickerDialogFragment.PickerListener {
    /**
     * Snapshot of the stored settings taken in onCreate and used to set the switches' initial
     * states; only syntaxHighlight and monospace are also updated later, when their switches are
     * toggled.
     */
    private boolean monospace, syntaxHighlight, wrapContent, lineNumbers, codeCompletion, readOnly, accessoryView, storageAccessFramework, textSuggestions, ignoreBackButton, pageSystem, sendErrorReports;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is fetched once for all twelve reads below; onCreate runs after the
        // fragment is attached, so the activity is available here.
        final FragmentActivity activity = getActivity();

        monospace = AppSettings.getMonospace(activity);
        syntaxHighlight = AppSettings.getSyntaxHighlight(activity);
        wrapContent = AppSettings.getWrapContent(activity);
        lineNumbers = AppSettings.getLineNumbers(activity);
        codeCompletion = AppSettings.getCodeCompletion(activity);
        readOnly = AppSettings.getReadOnly(activity);
        accessoryView = AppSettings.getAccessoryView(activity);
        storageAccessFramework = AppSettings.getStorageAccessFramework(activity);
        textSuggestions = AppSettings.getTextSuggestions(activity);
        ignoreBackButton = AppSettings.getIgnoreBackButton(activity);
        pageSystem = AppSettings.getPageSystem(activity);
        sendErrorReports = AppSettings.getSendErrorReports(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View root = inflater.inflate(R.layout.fragment_settings, container, false);
        Switch lineNumbersSwitch = root.findViewById(R.id.switch_line_numbers);
        Switch codeSwitch = root.findViewById(R.id.switch_code);
        Switch syntaxSwitch = root.findViewById(R.id.switch_syntax);
        Switch wrapSwitch = root.findViewById(R.id.switch_wrap_content);
        Switch monoSwitch = root.findViewById(R.id.switch_monospace);
        Switch readOnlySwitch = root.findViewById(R.id.switch_read_only);
        Switch suggestionsSwitch = root.findViewById(R.id.switch_suggestions_active);
        Switch accessorySwitch = root.findViewById(R.id.switch_accessory_view);
        Switch storageSwitch = root.findViewById(R.id.switch_storage_access_framework);
        Switch backSwitch = root.findViewById(R.id.switch_ignore_backbutton);
        Switch pageSwitch = root.findViewById(R.id.switch_page_system);
        Switch errorReportsSwitch = root.findViewById(R.id.switch_send_error_reports);

        // States are applied before any listener is attached below, so setting them cannot start a
        // write to AppSettings or an editor notification.
        lineNumbersSwitch.setChecked(lineNumbers);
        codeSwitch.setChecked(codeCompletion);
        syntaxSwitch.setChecked(syntaxHighlight);
        wrapSwitch.setChecked(wrapContent);
        monoSwitch.setChecked(monospace);
        readOnlySwitch.setChecked(readOnly);
        suggestionsSwitch.setChecked(textSuggestions);
        accessorySwitch.setChecked(accessoryView);
        storageSwitch.setChecked(storageAccessFramework);
        backSwitch.setChecked(ignoreBackButton);
        pageSwitch.setChecked(pageSystem);
        errorReportsSwitch.setChecked(sendErrorReports);

        TextView fontSizeButton = root.findViewById(R.id.drawer_button_font_size);
        TextView encodingButton = root.findViewById(R.id.drawer_button_encoding);
        TextView extraButton = root.findViewById(R.id.drawer_button_extra_options);
        TextView themeButton = root.findViewById(R.id.drawer_button_theme);

        lineNumbersSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                // Each listener of this kind saves first and then notifies, so the stored value is
                // already updated when the editor hears of the change. This needs the activity to
                // be a WebEditorActivity whose fragment at index 0 is an EditorFragment, or the
                // casts throw ClassCastException.
                AppSettings.setLineNumbers(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.LINE_NUMERS);
            }
        });

        codeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                AppSettings.setCodeCompletion(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.CODE_COMPLETION);
            }
        });

        syntaxSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                // Keeps the field in step with the switch, unlike most listeners here, which touch
                // only AppSettings.
                syntaxHighlight = isChecked;
                AppSettings.setSyntaxHighlight(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.SYNTAX);
            }
        });

        wrapSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                AppSettings.setWrapContent(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.WRAP_CONTENT);
            }
        });

        monoSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                monospace = isChecked;
                AppSettings.setMonospace(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.MONOSPACE);
            }
        });

        readOnlySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                AppSettings.setReadOnly(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.READ_ONLY);
            }
        });

        fontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every click, so it always opens at the currently stored
                // size, bounded to the range 1 to 36.
                final NumberPicker picker = new NumberPicker(requireContext());
                picker.setMaxValue(36);
                picker.setMinValue(1);
                picker.setValue(AppSettings.getFontSize(getActivity()));

                new AlertDialog.Builder(getActivity()).setView(picker).setTitle("Font size").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK stores the value: picking 14 saves 14 and sends FONT_SIZE to the
                        // editor. Cancel just dismisses, leaving the stored size unchanged.
                        AppSettings.setFontSize(getActivity(), picker.getValue());
                        ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.FONT_SIZE);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        encodingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance();
                // Makes this fragment, which implements ChoiceListener, the dialog's target;
                // onEncodingSelected below is the listener method that stores and announces an
                // encoding.
                dialogFragment.setTargetFragment(SettingsFragment.this, 0);
                dialogFragment.show(getParentFragmentManager().beginTransaction(), "dialog");
            }
        });

        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up from the inflated root on each click. Any visibility other than
                // VISIBLE, such as INVISIBLE or GONE, counts as hidden, so one click shows the
                // section and the next hides it.
                final View extraOptions = root.findViewById(R.id.other_options);

                ViewUtils.setVisible(extraOptions, !(extraOptions.getVisibility() == View.VISIBLE));
            }
        });

        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerDialogFragment dialogFragment = PickerDialogFragment.newInstance();
                // Same target arrangement as the encoding dialog, paired with the PickerListener
                // method onThemeSelected.
                dialogFragment.setTargetFragment(SettingsFragment.this, 0);
                dialogFragment.show(getParentFragmentManager().beginTransaction(), "dialog");
            }
        });

        suggestionsSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                AppSettings.setTextSuggestions(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.TEXT_SUGGESTIONS);
            }
        });

        accessorySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                AppSettings.setAccessoryView(getActivity(), isChecked);
                ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.ACCESSORY_VIEW);
            }
        });

        storageSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                // This switch and the next three only persist their value and send no editor
                // notification.
                AppSettings.setStorageAccessFramework(getActivity(), isChecked);
            }
        });

        backSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                AppSettings.setIgnoreBackButton(getActivity(), isChecked);
            }
        });

        pageSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                AppSettings.setPageSystem(getActivity(), isChecked);
            }
        });

        errorReportsSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                AppSettings.setSendErrorReports(getActivity(), isChecked);
            }
        });

        return root;
    }

    @Override
    public void onEncodingSelected(String encoding) {
        // Stores the chosen encoding before sending ENCODING to the editor, in the same
        // save-then-notify order as the switches.
        AppSettings.setEncoding(getActivity(), encoding);
        ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.ENCODING);
    }

    @Override
    public void onThemeSelected(int theme) {
        // Stores the theme value as given, then sends THEME_CHANGE to the editor fragment at index
        // 0.
        AppSettings.setTheme(getActivity(), theme);
        ((EditorFragment) ((WebEditorActivity) getActivity()).getFragmentAt(0)).onSettingChanged(SettingChange.THEME_CHANGE);
    }
}
