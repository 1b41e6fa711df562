/*
 * Builds the app settings screen and handles its two action entries. onCreatePreferences inflates
 * three XML resources into one screen, adding a "General" and an "Advanced" category header before
 * the second and third, then attaches clickListener to the "about" and "share" entries. "about"
 * opens the about dialog. "share" copies the installed APK into the cache on a worker thread while
 * a non-cancelable progress dialog is up, then offers the file through a share intent on the UI
 * thread. onViewCreated replaces the list's stock divider with a divider decoration.
 */
package com.raldanex.ovoweb.templateShopping.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.widgets.AboutDialogFragment;
import com.raldanex.ovoweb.widgets.BottomBaseDialogFragment;

import java.io.File;
import java.io.IOException;

import net.xpece.android.support.preference.PreferenceCategory;
import net.xpece.android.support.preference.PreferenceDividerDecoration;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Handles both bound entries by key and returns true for every preference, so a click counts
     * as consumed even when neither branch runs.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(preference.getKey().equals("about")){
                try {
                    // The dialog is created by reflection, so any failure to instantiate or show
                    // it is caught and printed instead of ending the settings screen.
                    AboutDialogFragment.class.newInstance().show(getActivity().getSupportFragmentManager(), "php_dialog_about");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(preference.getKey().equals("share")){
               // App info and the cache path are read here on the UI thread, so the worker thread
               // below needs only these final copies.
               final ApplicationInfo appInfo = getContext().getApplicationContext().getApplicationInfo();
               final String cachePath = getContext().getCacheDir().getAbsolutePath();
                // setCancelable(false) stops the user from closing it; the finally block on the
                // worker thread closes it whether the copy succeeds or fails.
                final AlertDialog progressDialog = new AlertDialog.Builder(getActivity())
                        .setView(R.layout.progress_dialog)
                        .setCancelable(false)
                        .create();
                progressDialog.show();
                // Copy the installed APK into the cache and share it from there
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File srcAPKFile = new File(appInfo.sourceDir);
                            File destAPKFile = new File(cachePath, "Example App.apk");
                            // Overwrites any APK left in the cache by an earlier share, so
                            // repeated shares reuse one file name.
                            org.apache.commons.io.FileUtils.copyFile(srcAPKFile, destAPKFile);
                            // The authority must match the FileProvider declared for the app, and
                            // the cache directory must be among its shared paths, or getUriForFile
                            // throws.
                            final Uri uri = FileProvider.getUriForFile(getContext(), "com.raldanex.ovoweb.fileprovider", destAPKFile);
                            // The share sheet is shown from the UI thread because it touches views
                            // and the fragment manager.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("application/vnd.android.package-archive");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    BottomBaseDialogFragment.show((AppCompatActivity) getActivity(), getView().getRootView(), shareIntent, "Share App");
                                }
                            });

                    } catch (IOException e) {
                    } finally {
                        progressDialog.dismiss();
                    }
                }});
                thread.start();
            }
            return true;
        }
    };

    /**
     * Copies the new value into the summary; returning true lets the preference save that value.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            preference.setSummary(newValue.toString());
            return true;
        }
    };

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private void bindClickListener(Preference preference) {
        preference.setOnPreferenceClickListener(clickListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = getListView();
        // drawBottom(true) adds a divider under the last item, and drawBetweenCategories(false)
        // leaves the boundaries between categories without one.
        listView.addItemDecoration(new PreferenceDividerDecoration(getContext())
                .drawBottom(true)
                .drawBetweenCategories(false));
        // The cast picks the Drawable overload; passing null removes the built-in divider, so only
        // the decoration above draws lines.
        setDivider((Drawable) null);
        listView.setFocusable(false);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public String[] getCustomDefaultPackages() {
        return new String[]{"com.raldanex.ovoweb"};
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Each addPreferencesFromResource call merges into the current screen, so a category added
        // between two calls sits above the preferences of the next resource.
        addPreferencesFromResource(R.xml.pref_app_settings);
        PreferenceCategory pref = new PreferenceCategory(getPreferenceManager().getContext());
        pref.setTitle("General");
        pref.setTitleTextAppearance(R.style.TextAppearance_AppCompat_Button);
        pref.setTitleTextColor(androidx.core.content.ContextCompat.getColor(pref.getContext(), R.color.colorAccent));
        getPreferenceScreen().addPreference(pref);
        addPreferencesFromResource(R.xml.pref_general);
        pref = new PreferenceCategory(getPreferenceManager().getContext());
        pref.setTitle("Advanced");
        pref.setTitleTextAppearance(R.style.TextAppearance_AppCompat_Button);
        pref.setTitleTextColor(androidx.core.content.ContextCompat.getColor(pref.getContext(), R.color.colorAccent));
        getPreferenceScreen().addPreference(pref);
        addPreferencesFromResource(R.xml.pref_advanced);
        // Both keys must exist in one of the three resources, or findPreference returns null and
        // bindClickListener throws.
        bindClickListener(findPreference("about"));
        bindClickListener(findPreference("share"));

        getPreferenceScreen().setTitle(getActivity().getTitle());

        // Runs last, once the screen is complete, and passes rootKey to the library's
        // replace-fragment navigation strategy.
        net.xpece.android.support.preference.PreferenceScreenNavigationStrategy.ReplaceFragment.onCreatePreferences(this, rootKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
