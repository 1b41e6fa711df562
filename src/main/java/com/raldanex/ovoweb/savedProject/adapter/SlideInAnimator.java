/*
 * Slides each child up into place: translationY starts at the list height minus the child's
 * decorated top, so it begins at the bottom edge, and ends at 0; for example, height 1000 and top
 * 300 start it 700 pixels down.
 */
package com.raldanex.ovoweb.savedProject.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.animation.AnimationAdapter;

public class SlideInAnimator extends AnimationAdapter {

    public SlideInAnimator(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public Animator[] createAnimators(View child) {
        float top = recyclerView.getLayoutManager().getDecoratedTop(child);
        return new Animator[]{
                ObjectAnimator.ofFloat(child, "translationY", recyclerView.getHeight() - top, 0)
        };
    }
}
