/*
 * Stand-in for the video player that the app calls under this third-party name (no served library has it):
 * a VideoView that shows itself in a full-screen dialog, plays a URL with a media controller (a(Uri)) and
 * stops (a()).
 */
package com.zhihu.matisse.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

public class a_2 extends VideoView {

    private Dialog dialog;

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the video at uri in a full-screen dialog. */
    public void a(Uri uri) {
        dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(this);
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
    public void a() {
        stopPlayback();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
