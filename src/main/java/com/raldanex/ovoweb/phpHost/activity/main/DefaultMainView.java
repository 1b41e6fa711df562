/*
 * Binds the host screen's layout to the presenter. The start and stop buttons swap for a spinner
 * and forward to the presenter until setServerState redraws them. A horizontal list shows the
 * theme folders from the cache directory plus a trailing add-new entry. That entry opens a zip
 * chooser and extracts the archive into the themes folder, reporting progress in the error text
 * view. All messages, errors and install progress go through showMessage into that same text view
 * as HTML. The server spinner reports the chosen position to the presenter.
 */
package com.raldanex.ovoweb.phpHost.activity.main;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.file.FileChooser;
import com.raldanex.ovoweb.file.FileSelectListener;
import com.raldanex.ovoweb.phpHost.adapter.ThemeAdapter;
import com.raldanex.ovoweb.phpHost.install.InstallListener;
import com.raldanex.ovoweb.phpHost.install.PackageInstaller;
import com.raldanex.ovoweb.phpHost.packages.PackageDescriptor;
import com.raldanex.ovoweb.phpHost.model.ServerAddress;
import com.raldanex.ovoweb.util.TemplateFiles;
import com.raldanex.ovoweb.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;

import org.json.JSONException;

/**
 * Screen view that holds the activity only through a weak reference, so anything needing a Context
 * without a window falls back to the application context.
 */
public class DefaultMainView implements ThemeAdapter.OnThemeClickListener,
        MainView, InstallListener
{
    private final Spinner serverSpinner;
    private final TextView errorText, labelText;
    private final NestedScrollView errorScroll;
    private final View startButton, stopButton;
    private final VideoView videoView;
    private final ActivityPresenter presenter;
    private final WeakReference<AppCompatActivity> activityRef;
    private final Context appContext;
    /**
     * WordPress themes folder under the app's external cache directory. loadThemes lists it and
     * zip installs extract into it.
     */
    private final String themesDir;
    /**
     * The adapter stays null until the themes folder exists. The layout manager is set on every
     * load.
     */
    private RecyclerView themesList;
    private ThemeAdapter adapter;
    /**
     * progressWheel covers the theme list until it loads. buttonProgress stands in for a pressed
     * start or stop button.
     */
    private ProgressWheel progressWheel, buttonProgress;

    /**
     * The activity's content view must already be set, since every view is looked up here.
     */
    DefaultMainView(AppCompatActivity activity, ActivityPresenter presenter)
    {
        // The application context is held strongly, since it does not tie up the activity the way
        // a strong activity reference would.
        appContext = activity.getApplicationContext();
        themesDir = activity.getExternalCacheDir().getAbsolutePath() +
                "/WordPress/wp-content/themes";
        activityRef = new WeakReference<>(activity);
        this.presenter = presenter;

        this.serverSpinner = activity.findViewById(R.id.server_interface);
        this.errorText = activity.findViewById(R.id.error);
        this.errorScroll = activity.findViewById(R.id.error_scrollview);
        this.labelText = activity.findViewById(R.id.label);
        this.videoView = activity.findViewById(R.id.video_animate);
        this.startButton = activity.findViewById(R.id.start);
        this.stopButton = activity.findViewById(R.id.stop);
        this.themesList = activity.findViewById(R.id.installed_themes);
        progressWheel = activity.findViewById(R.id.progress_wheel);
        buttonProgress = activity.findViewById(R.id.progress_wheel_button);

        // Lets links inside the status text be tapped, such as those in HTML set through
        // setStatusText.
        labelText.setMovementMethod(LinkMovementMethod.getInstance());
        bindClickListeners(activity);
        setupVideo(activity);

        // Starts with both buttons hidden, because 0 matches neither 1 (start shown) nor 2 (stop
        // shown).
        setServerState(0);
        loadThemes();
    }

    private void bindClickListeners(Activity activity)
    {
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The pressed button is removed before the presenter call, so a second tap cannot
                // trigger the action again.
                hideAndShowProgress(v);
                presenter.startServer();
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideAndShowProgress(v);
                presenter.stopServer();
            }
        });
    }

    /**
     * Swaps the pressed button for a spinner until the presenter reports a new state;
     * setServerState hides the spinner again.
     */
    private void hideAndShowProgress(View v)
    {
        v.setVisibility(View.GONE);
        buttonProgress.setVisibility(View.VISIBLE);
    }

    private void setupVideo(Activity activity)
    {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Keeps the animation repeating for as long as it plays.
                mp.setLooping(true);
            }
        });
        // URI form for a raw resource in this app's package, pointing at the bundled animation.
        Uri uri = Uri.parse("android.resource://" + activity.getPackageName(
        ) + '/' + R.raw.android);
        videoView.setVideoURI(uri);
    }

    private void loadThemes()
    {
        // Themes scroll sideways, one item per folder plus the add-new item.
        LinearLayoutManager llm = new LinearLayoutManager(appContext,
                LinearLayoutManager.HORIZONTAL, false);
        themesList.setLayoutManager(llm);
        File dir = new File(themesDir);
        // When the themes directory does not exist, no adapter is set and the progress wheel stays
        // visible.
        if (dir.isDirectory())
        {
            ArrayList<File> themeDirs = new ArrayList<>();
            // listFiles gives no guaranteed order, so themes appear in whatever order the file
            // system returns.
            for (File file : dir.listFiles())
            {
                // Only subfolders count as themes. Loose files in the folder are skipped.
                if (file.isDirectory()) themeDirs.add(file);
            }
            // The trailing null entry stands for the add-new item; onThemeClick treats the last
            // position as that item, so it must stay last.
            themeDirs.add(null); // show [ ADD NEW ] at the last
            adapter = new ThemeAdapter(appContext, themeDirs);
            adapter.setListener(this);
            themesList.setAdapter(adapter);
            // Reached only when the folder exists.
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the activity, for its themed resources; once the activity has been collected, the
     * application context is used instead.
     */
    private Context currentContext()
    {
        Activity activity = activityRef.get();
        if (activity != null) return activity;
        return appContext;
    }

    @Override
    public Activity getActivity()
    {
        // Returns null once the activity has been collected. Unlike currentContext, there is no
        // fallback here.
        return activityRef.get();
    }

    @Override
    public CharSequence getErrors()
    {
        // Returns whatever the error view shows at the time, which may be a progress message
        // rather than an error.
        return errorText.getText();
    }

    @Override
    public void setServerState(int state)
    {
        buttonProgress.setVisibility(View.GONE);
        // 1 shows only start, 2 shows only stop, and any other value hides both; the button
        // spinner is hidden in every case.
        startButton.setVisibility(state == 1
                ? View.VISIBLE : View.GONE);
        stopButton.setVisibility(state == 2
                ? View.VISIBLE : View.GONE);
    }

    /**
     * The error description is always the first format argument, followed by stringArgs. Parse
     * errors map to the server-response text and common network failures to one network text.
     * Anything else becomes "ClassName, message", for example "IOException, disk full", or just
     * the class name when the message is null.
     */
    public void showError(int resId, Throwable error, String... stringArgs)
    {
        List<String> args = new ArrayList<>();
        // error must not be null, since the fallback branch calls getClass on it. The JSON check
        // comes first, so a JSONException always gets the server-response text.
        String errorString = error instanceof JSONException
                ? appContext.getString(R.string.error_server_response)
                : error instanceof ConnectException
                || error instanceof NoRouteToHostException
                || error instanceof SSLException
                || error instanceof SocketTimeoutException
                || error instanceof SocketException
                || error instanceof UnknownHostException
                || error instanceof MalformedURLException
                ? appContext.getString(R.string.error_network)
                : error.getClass().getSimpleName() + (error.getMessage() == null
                ? "" : (", " + error.getMessage()));
        args.add(errorString);
        Collections.addAll(args, stringArgs);
        // Error messages use the normal font flag value false. Progress updates pass true.
        showMessage(false, resId, args.toArray(new String[args.size()]));
    }

    @Override
    public void onThemeClick(View v, int position)
    {
        // the last item is always the "add new" entry
        boolean fireInstall = adapter.getItemCount() - 1 == position;
        // Both branches use the themes root. It is the extraction target for a zip, and the folder
        // opened for any other position, not the clicked theme's own folder.
        final File dir = new File(themesDir);
        if (fireInstall)
        {
            FileChooser fileChooser = FileChooser.from(getActivity());
            fileChooser.setTitle("Select a .zip file");
            fileChooser.setFileSelectListener(new FileSelectListener()
            {
                @Override
                public void onFileSelected(File file, final String path)
                {
                    // Unzipping runs only when the path passes this check; otherwise a hint is
                    // shown and nothing is written.
                    if (org.apache.commons.io.FilenameUtils.getExtension(path).toLowerCase(
                    ).equalsIgnoreCase("zip"))
                    {
                        // Each progress update appends a percentage to this prefix, giving
                        // "<installed_theme text>theme.zip 42%".
                        final String message = appContext.getString(
                                R.string.installed_theme) +
                                file.getName() + " ";
                        // The archive is extracted straight into the themes directory. Each
                        // callback posts to the UI thread before touching views.
                        TemplateFiles.unzipAsync(new File(path), dir,
                                new TemplateFiles.ProgressListener()
                        {
                            @Override
                            public void onComplete()
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Completion always shows 100%, whatever the last progress
                                        // update reported.
                                        errorText.setText(message + "100%");
                                        // Rebuilds the list so the new theme appears ahead of the
                                        // add-new entry.
                                        loadThemes();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final int progress)
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        errorText.setText(message +
                                                String.valueOf(progress) + "%");
                                    }
                                });
                            }

                            @Override
                            public void onError(final Exception e)
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The exception message fills the format slot after the
                                        // error description.
                                        showError(R.string.install_package_failed, e, e.getMessage());
                                    }
                                });
                            }
                        });
                    } else
                    {
                        // Shows a hint asking for a .zip file, and the chooser has already closed.
                        ToastUtils.show(appContext, "Select a .zip file");
                    }
                }
            });
            fileChooser.show();
        } else
        {
            ((PhpHostActivity) getActivity()).openDirectory(dir);
        }
    }

    @Override
    public void setStatusText(CharSequence text)
    {
        labelText.setText(text);
    }

    @Override
    public void showPermissionPrompt(boolean visible,
                                     boolean automatically, String title,
                                     String message)
    {

    }

    @Override
    public void showInstallStatus(PackageInstaller installer)
    {
        showPermissionPrompt(false, false, null, null);
        // Resumes the install and attaches this view for onProgress and onError. On completion the
        // presenter is told and the themes are reloaded.
        installer.attachView(this);
        // attachView comes first, so this view already receives onProgress and onError while the
        // install resumes.
        installer.resumeInstall();
        installer.observeCompletion().subscribe(new rx.functions.Action1<Void>()
        {
            @Override
            public void call(Void aVoid)
            {
                presenter.onInstallFinished();
                loadThemes();
            }
        });
    }

    @Override
    public void onProgress(PackageDescriptor desc,
                           int stringId, String... stringArgs)
    {
        // The package display name is the first format argument, followed by stringArgs.
        List<String> args = new ArrayList<>();
        // The display name is resolved with the application context, so it still works after the
        // activity is gone.
        args.add(desc.getDisplayName(appContext));
        Collections.addAll(args, stringArgs);
        showMessage(true, stringId, args.toArray(
                new String[args.size()]));
    }

    @Override
    public void onError(PackageDescriptor desc, Throwable throwable)
    {
        // Format arguments: the error description first, then the package display name.
        showError(R.string.install_package_failed,
                throwable, desc.getDisplayName(appContext));
    }

    @Override
    public void setErrors(CharSequence errors)
    {
        errorText.setText(errors);
        // The target y is the scroll view's own bottom edge in its parent. smoothScrollTo clamps
        // it to the scrollable range.
        errorScroll.smoothScrollTo(0, errorScroll.getBottom());
    }

    @Override
    public void showServerList(List<ServerAddress> addresses, int selectedPosition)
    {
        // ArrayAdapter shows each ServerAddress through its toString. The dropdown uses the
        // activity's theme while the activity is still alive.
        serverSpinner.setAdapter(new ArrayAdapter<>(currentContext(),
                android.R.layout.simple_spinner_dropdown_item, addresses));
        serverSpinner.setOnItemSelectedListener(null); // no callback for the initial selection
        serverSpinner.setSelection(selectedPosition);
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id)
            {
                // The spinner position indexes the addresses list passed in above.
                presenter.selectServer(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }

    /**
     * Formats the string resource with args and renders the result as HTML, so resources can carry
     * markup.
     */
    public void showMessage(boolean smallFont, int message, String... args)
    {
        // Args are inserted before HTML parsing, so markup characters in them, such as in an
        // exception message, are read as HTML too.
        errorText.setText(Html.fromHtml(appContext.getString(
                message, args)));
    }

    @Override
    public boolean isProgressShowing()
    {
        // Reads the running state from the stop button, so this is false while the button spinner
        // has replaced it.
        return stopButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume()
    {
        // The animation plays while no progress is shown; the null check covers a layout without
        // the video view.
        if (videoView != null) videoView.start();
    }

    @Override
    public void onPause()
    {
        // stopPlayback stops the player instead of pausing it.
        if (videoView != null) videoView.stopPlayback();
    }
}
