/*
 * Scrolling loading view that inflates a ghost animation and a percentage line into itself. The
 * animation runs only while the view is attached to a window.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.core.widget.NestedScrollView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.animation.GhostAnim;
import com.raldanex.ovoweb.animation.LineWithText;

public class LoadingGhostView extends NestedScrollView {
    GhostAnim ghostAnim;
    LineWithText progressLine;

    public LoadingGhostView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_ghost_view, this);
        ghostAnim = findViewById(R.id.loading_ghost);
        progressLine = findViewById(R.id.percentage);
    }

    @Override
    public void onAttachedToWindow() {
        // Started on attach and stopped on detach, so the animation does not keep running while
        // the view is off screen.
        ghostAnim.start();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        ghostAnim.stop();
        super.onDetachedFromWindow();
    }

    public void setPercentage(int percents) {
        // The value is passed on unchanged, with no range check here.
        progressLine.setValue(percents);
    }
}
