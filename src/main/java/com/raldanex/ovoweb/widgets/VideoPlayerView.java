/*
 * play moves this view into a new full-screen dialog, attaches a media controller, sets the URI,
 * shows the dialog and starts playback. Dismissing the dialog, whether through stop or by the
 * user, stops playback. stop stops first and then dismisses, so the dismiss listener stops
 * playback a second time.
 */
package com.raldanex.ovoweb.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A VideoView that shows itself in a full-screen dialog, plays a URL with a media controller and stops.
 */
public class VideoPlayerView extends VideoView {

    /**
     * The dialog from the latest play call. It stays set after it has been dismissed.
     */
    private Dialog dialog;

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the video at uri in a full-screen dialog. */
    public void play(Uri uri) {
        dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
        // Whatever closes the dialog, including the back button, playback ends with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                stopPlayback();
            }
        });
        setMediaController(new MediaController(getContext()));
        setVideoURI(uri);
        dialog.show();
        start();
    }

    /** Stops playing and closes the player. */
    public void stop() {
        stopPlayback();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
