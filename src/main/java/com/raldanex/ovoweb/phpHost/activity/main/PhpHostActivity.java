/*
 * Shows the PHP host screen and hands its work to an ActivityPresenter taken from the
 * application's component, passing each lifecycle step to it. onCreate inflates the layout before
 * attach, so DefaultMainView can find its views. The presenter resumes after the framework does,
 * and it pauses, stops and is destroyed before the framework does. The two action helpers build
 * broadcast actions scoped by the package name, and registerReceiver keeps receivers registered
 * through this activity unexported.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.phpHost.app.BaseHostApplication;

import java.io.File;

/**
 * The PHP host screen: server address, start and stop, log, status and the installed themes.
 */
public class PhpHostActivity extends AppCompatActivity {
    /**
     * Set in onCreate, which Android runs before every other lifecycle method that uses it.
     */
    private ActivityPresenter presenter;

    /**
     * Action of the servers' status broadcasts.
     */
    public static String getStatusAction(Context context) {
        // For a package named a.b this gives a.b.phpHost.STATUS, so apps with other package names
        // listen on other actions.
        return context.getPackageName() + ".phpHost.STATUS";
    }

    /**
     * Action of the package installer's progress broadcasts.
     */
    public static String getProgressAction(Context context) {
        return context.getPackageName() + ".phpHost.PROGRESS";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_php_host);

        presenter = ((BaseHostApplication) getApplication()).getComponent().getMainPresenter();
        presenter.attach(this, savedInstanceState, new DefaultMainView(this, presenter));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Shows a folder (in the external cache) in an app that can browse it.
     */
    public void openDirectory(File directory) {
        // The authority must match the app's FileProvider, and FileProvider.getUriForFile throws
        // IllegalArgumentException for a folder outside the paths that provider shares.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", directory);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "resource/folder")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser is titled with the folder name and lets the user pick the browsing app; the
        // read grant travels with the intent.
        startActivity(Intent.createChooser(intent, directory.getName()));
    }

    /**
     * The host's broadcasts are its own: receivers are not exported (API 33 on needs the flag).
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED) : super.registerReceiver(receiver, filter);
    }
}
