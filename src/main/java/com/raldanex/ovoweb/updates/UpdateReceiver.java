package com.raldanex.ovoweb.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.webpage.downloadAnim.DownloadAnimView;

/**
 * Forwards save-page broadcasts to the download animation, chosen by the "save_page_update_action"
 * extra.
 */
public class UpdateReceiver extends BroadcastReceiver {
    private DownloadAnimView downloadAnim;
    private IntroActivity introActivity;

    public UpdateReceiver(DownloadAnimView downloadAnim) {
        this.downloadAnim = downloadAnim;
    }

    /**
     * The new view receives the next broadcasts; a null view sends the next broadcast to the
     * branch that skips it.
     */
    public void setDownloadAnim(DownloadAnimView downloadAnim) {
        this.downloadAnim = downloadAnim;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof IntroActivity) {
            introActivity = (IntroActivity) context;
        }
        // Without a view to update, fetch one from the intro screen
        if (downloadAnim == null) {
            if (introActivity != null) {
                downloadAnim = introActivity.showDownloadAnim();
            }
            if (downloadAnim == null) return;
        }
        // Action values not listed below, or none, are ignored.
        switch (String.valueOf(intent.getStringExtra("save_page_update_action"))){

            case "start_update":
                downloadAnim.startAnimation();
                break;
            case "progress_update":
                // A missing value reads as 0.
                int progress= intent.getIntExtra("progress_update_value",0);
                downloadAnim.setProgress(progress);
                break;
            case "success_update":
                downloadAnim.showSuccess();
                break;
            case "fail_update":
                downloadAnim.showFailure();
                break;
        }

    }
}
