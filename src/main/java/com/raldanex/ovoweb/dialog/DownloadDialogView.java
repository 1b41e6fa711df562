/*
 * Shows the content of a download confirmation AlertDialog: file name, size, save folder and, for
 * video types, a thumbnail with a play button. The constructor only inflates a portrait or
 * landscape layout; bind stores the download details and fills the views, and
 * onConfigurationChanged re-inflates and refills them, carrying the edited name and chosen folder
 * across in selectedFileName and selectedPath. As the dialog's click listener, onClick starts
 * DownloadService with the url, folder and name, then notifies the callback.
 */
package com.raldanex.ovoweb.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.download.FileDownloader;
import com.raldanex.ovoweb.file.FileChooser;
import com.raldanex.ovoweb.file.FileSelectListener;
import com.raldanex.ovoweb.services.DownloadService;
import com.raldanex.ovoweb.templateShopping.goods.CheckOutView;
import com.raldanex.ovoweb.widgets.VideoPlayerView;

import java.io.File;

public class DownloadDialogView extends LinearLayout implements DialogInterface.OnClickListener {

    private String defaultName;
    private String selectedFileName;
    private String fileSize;
    private String mimeType;
    private AlertDialog dialog;
    private EditText savePathView;
    private EditText fileNameView;
    private String selectedPath = null;
    private String url;
    private String thumbnailUrl;
    private FileDownloader.Callback callback;

    /**
     * Views stay empty until bind calls populateViews.
     */
    public DownloadDialogView(Context context) {
        super(context);
        selectedFileName = null;
        if (isPortrait()) {
            LayoutInflater.from(context).inflate(R.layout.folderchooser_download_dialog, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.folderchooser_download_dialog_land, this);
        }
    }

    private void inflateDialogLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.folderchooser_download_dialog, this);
        populateViews();
    }

    private void inflateLandscapeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.folderchooser_download_dialog_land, this);
        populateViews();
    }

    /**
     * Fills whichever layout is currently inflated; bind must run first, because mimeType and
     * dialog are dereferenced here.
     */
    private void populateViews() {
        final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        findViewById(R.id.custom_dialog_title).setVisibility(View.VISIBLE);
        TextView fileSizeView = findViewById(R.id.dialog_file_size);
        fileSizeView.setText(fileSize);

        savePathView = findViewById(R.id.save_in);
        fileNameView = findViewById(R.id.file_name);
        // A name typed before a rotation wins over defaultName.
        fileNameView.setText(selectedFileName == null ? defaultName : selectedFileName);
        // Puts the cursor at the end of the name.
        fileNameView.setSelection(fileNameView.getText().length());
        if (mimeType.contains("video")) {
            findViewById(R.id.dialog_video_box).setVisibility(View.VISIBLE);
            ImageView image = this.findViewById(R.id.dialog_video_thumbnail);
            // The shared URL was already copied into thumbnailUrl; clear it
            CheckOutView.hitUrl = "";
            // Loads the thumbnail from the URL captured in bind, cached as source data,
            // center-cropped, with a placeholder and a fade-in.
            Glide.with(getContext()).load(thumbnailUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().placeholder(R.drawable.download_dialog_video_view)).transition(GenericTransitionOptions.with(android.R.anim.fade_in)).into(image);
            this.findViewById(R.id.dialog_video_play_icon).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    (new VideoPlayerView(getContext(), null)).play(Uri.parse(url));
                    // Playback replaces the download: the dialog closes without onClick running.
                    dialog.dismiss();
                }
            });
        }
        // Added after setText, so filling the field does not touch the dialog button; on each
        // later edit the trimmed text becomes selectedFileName.
        fileNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saving is disabled while the name is empty or only spaces.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.toString().trim().length() > 0);
                selectedFileName = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Falls back to the external storage root until a folder has been chosen.
        savePathView.setText(selectedPath == null ? storageDir : selectedPath);
        savePathView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FileChooser fileChooser = FileChooser.from(getContext());
                fileChooser.setFilterType(FileChooser.FilterType.DIRECTORY_ONLY);
                // The chooser always opens at the storage root, not at the folder chosen earlier.
                fileChooser.setInitialDirectory(storageDir);
                fileChooser.setFileSelectListener(new FileSelectListener() {
                    @Override
                    public void onFileSelected(File file, String filePath) {
                        // Stored in the field as well as shown, so a rotation keeps the choice.
                        selectedPath = file.getAbsolutePath();
                        savePathView.setText(selectedPath);
                    }
                });
                fileChooser.show();
            }
        });
    }

    /**
     * Decided by the configuration's orientation, as onConfigurationChanged is; the display
     * rotation is relative to the device's natural orientation, which may be landscape.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void bind(String defaultName,
                     String fileSize,
                     String mimeType,
                     AlertDialog dialog,
                     FileDownloader.Callback callback,
                     String url) {
        this.defaultName = defaultName;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.dialog = dialog;
        this.url = url;
        this.callback = callback;
        this.thumbnailUrl = CheckOutView.hitUrl;
        populateViews();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, so any dialog button given this listener starts the download. The
        // name sent is the field text as typed, not the trimmed selectedFileName.
        Intent intent = new Intent(getContext(), DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("path", savePathView.getText().toString());
        intent.putExtra("name", fileNameView.getText().toString());
        getContext().startService(intent);
        // Runs once the save is confirmed; a null callback is allowed.
        if (callback != null) {
            callback.onSave();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The old views are removed first so the new layout is not added next to them;
        // orientations other than portrait and landscape leave the view empty. Refilling needs
        // bind to have run.
        removeAllViews();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            inflateDialogLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflateLandscapeLayout();
        }
    }
}
