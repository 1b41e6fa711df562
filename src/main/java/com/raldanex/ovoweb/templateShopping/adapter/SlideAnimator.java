package com.raldanex.ovoweb.templateShopping.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.animation.AnimationAdapter;

public class SlideAnimator<T extends RecyclerView.ViewHolder> extends AnimationAdapter<T> {
    public SlideAnimator(RecyclerView.Adapter<T> adapter, RecyclerView
            recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public Animator[] createAnimators(View view) {
        // Each view starts at the negative of the layout manager's getWidth() value and animates
        // translationX back to 0, so the row slides in horizontally.
        ObjectAnimator translationX = ObjectAnimator.ofFloat
                (view, "translationX",
                new float[]{
                        (float) (0 - recyclerView.getLayoutManager()
                                .getWidth()), 0f
                });

        return new Animator[]{translationX};
    }
}
