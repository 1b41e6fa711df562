package com.raldanex.ovoweb.templateShopping.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.appcompat.app.c_2;
import androidx.core.content.FileProvider;
import androidx.preference.Preference;
import androidx.preference.o;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.widgets.AboutDialogFragment;
import com.raldanex.ovoweb.widgets.BottomBaseDialogFragment;

import java.io.File;
import java.io.IOException;

import net.xpece.android.support.preference.PreferenceCategory;
import net.xpece.android.support.preference.f;

public class SettingsFragment extends o {

    /**
     * Handles the "about" and "share" keys and returns true for every preference it is bound to.
     */
    private Preference.c_2 clickListener = new Preference.c_2() {
        @Override
        public boolean a(Preference preference) {
            if(preference.B().equals("about")){
                // The dialog is created reflectively; any exception is only printed.
                try {
                    ((AboutDialogFragment) AboutDialogFragment.class.newInstance()).a(r().m(), "php_dialog_about");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(preference.B().equals("share")){
               final ApplicationInfo appInfo = p().getApplicationContext().getApplicationInfo();
               final String cachePath = p().getCacheDir().getAbsolutePath();
                // Shown before the copy starts and dismissed in the worker's finally block,
                // whether the copy succeeds or not.
                final b_2 progressDialog = new b_2.a_2(r())
                        .b(R.layout.progress_dialog)
                        .a(false)
                        .b();
                progressDialog.show();
                // Copy the installed APK into the cache and share it from there
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File srcAPKFile = new File(appInfo.sourceDir);
                            // A fixed file name in the cache directory, so every share writes to
                            // the same file.
                            File destAPKFile = new File(cachePath, "Example App.apk");
                            org.b.a.b.c_2.a(srcAPKFile, destAPKFile);
                            final Uri uri = FileProvider.a(p(), "com.raldanex.ovoweb.fileprovider", destAPKFile);
                            r().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("application/vnd.android.package-archive");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    BottomBaseDialogFragment.show((c_2) r(), G().getRootView(), shareIntent, "Share App");
                                }
                            });

                    } catch (IOException e) {
                    } finally {
                        // Runs after an IOException as well; that exception is otherwise ignored.
                        progressDialog.dismiss();
                    }
                }});
                thread.start();
            }
            return true;
        }
    };

    private Preference.b_2 changeListener = new Preference.b_2() {
        @Override
        public boolean a(Preference preference, Object newValue) {
            // Every new value is accepted; a null newValue throws at toString.
            preference.a(newValue.toString());
            return true;
        }
    };

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private void bindClickListener(Preference preference) {
        preference.a(clickListener);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        RecyclerView listView = at();
        listView.a(new f(p())
                .a(true)
                .b(false));
        a((Drawable) null);
        listView.setFocusable(false);
    }

    @Override
    public boolean a(Preference preference) {
        return super.a(preference);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    public String[] aw() {
        return new String[]{"com.raldanex.ovoweb"};
    }

    @Override
    public void b(Bundle savedInstanceState, String rootKey) {

        // The order matters: each category is placed between XML resources, so "General" heads
        // pref_general and "Advanced" heads pref_advanced.
        e(R.xml.pref_app_settings);
        PreferenceCategory pref = new PreferenceCategory(a().g());
        pref.b("General");
        pref.j(R.style.TextAppearance_AppCompat_Button);
        pref.i(androidx.core.content.b_2.c(pref.I(), R.color.colorAccent));
        d().c(pref);
        e(R.xml.pref_general);
        pref = new PreferenceCategory(a().g());
        pref.b("Advanced");
        pref.j(R.style.TextAppearance_AppCompat_Button);
        pref.i(androidx.core.content.b_2.c(pref.I(), R.color.colorAccent));
        d().c(pref);
        e(R.xml.pref_advanced);
        // "about" and "share" must exist in the loaded XML resources, or a null preference is
        // passed on.
        bindClickListener((Preference) a("about"));
        bindClickListener((Preference) a("share"));

        d().b(r().getTitle());

        net.xpece.android.support.preference.h.a_2.a(this, rootKey);
    }

    @Override
    public void i() {
        super.i();
    }
}
