/*
 * Watches touches on the image through a GestureDetector. On a mostly vertical fling while the
 * edit layer is idle, it animates the filter list, image scale, label and done button between
 * their shown and hidden states.
 */
package com.raldanex.ovoweb.imageeditengine.utils;

import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.raldanex.ovoweb.imageeditengine.views.PhotoEditorView;

/**
 * Slides the filter list up on an upward fling over the image and down on a downward one, while
 * no tool or drag is using the touches. It never consumes them.
 */
public class EditorTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;

    public EditorTouchListener(final View filterListLayout, final int filterListHeight,
                               final View imageView, final PhotoEditorView photoEditorView,
                               final View filterLabel, final View doneButton) {
        detector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly horizontal flings are ignored, as are flings during drawing, typing,
                // sticker picking or dragging.
                if (!photoEditorView.isIdle() || Math.abs(velocityY) < Math.abs(velocityX)) return false;
                // Screen y grows downward, so a negative velocity means an upward fling.
                boolean show = velocityY < 0;
                // Shown, the image shrinks to leave room for the list, and the label and the
                // done button fade out.
                float scale = show ? 0.75f : 1f;
                // 0 brings the list to its laid-out spot; filterListHeight pushes it down by its
                // own height.
                ObjectAnimator.ofFloat(filterListLayout, "translationY", show ? 0 : filterListHeight).start();
                ObjectAnimator.ofFloat(imageView, "scaleX", scale).start();
                ObjectAnimator.ofFloat(imageView, "scaleY", scale).start();
                // The edit layer scales with the image so the edits stay aligned with it.
                ObjectAnimator.ofFloat(photoEditorView, "scaleX", scale).start();
                ObjectAnimator.ofFloat(photoEditorView, "scaleY", scale).start();
                ObjectAnimator.ofFloat(filterLabel, "alpha", show ? 0 : 1).start();
                ObjectAnimator.ofFloat(doneButton, "alpha", show ? 0 : 1).start();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        // Always false, so the image view still gets every event for its own handling.
        return false;
    }
}
