package com.raldanex.ovoweb.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.util.AnimatorArrays;

/**
 * Forwards every adapter call to the wrapped adapter and runs an entry animation on each bound
 * item view. A fade from alpha 0 to 1 is always added to the subclass's animators.
 */
public abstract class AnimationAdapter<T extends RecyclerView.w>
        extends RecyclerView.a_2<T>
        implements AdapterWrapper {

    private RecyclerView.a_2<T> wrappedAdapter;
    private StaggerAnimationHelper animationHelper;
    protected RecyclerView recyclerView;

    /**
     * rv is used both by the helper for layout queries and kept for subclasses.
     */
    public AnimationAdapter(RecyclerView.a_2<T> adapter, RecyclerView rv) {
        wrappedAdapter = adapter;
        animationHelper = new StaggerAnimationHelper(rv);
        this.recyclerView = rv;
    }

    private void animateItem(View view, int position) {
        assert (animationHelper != null);
        assert (recyclerView != null);

        Animator[] animatorArrays = AnimatorArrays.concat(createAnimators(view),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        animationHelper.animateItem(position, view, animatorArrays);
    }


    @Override
    public RecyclerView.a_2<T> getWrappedAdapter() {
        return wrappedAdapter;
    }



    @Override
    public void a(RecyclerView.c_2 observer) {
        // The observer goes to both this adapter's super call and the wrapped adapter. The
        // overload at 213 handles the same pair.
        super.a(observer);
        wrappedAdapter.a(observer);
    }

    @Override
    public void a(T holder) {
        wrappedAdapter.a(holder);
    }

    @Override
    public void a(T holder, int position) {
        // The wrapped adapter binds first. Any set still tracked for this view is then ended, so a
        // recycled view never runs two sets.
        wrappedAdapter.a(holder, position);
        animationHelper.cancelAnimation(holder.a);
        animateItem(holder.a, position);
    }

    @Override
    public void a(RecyclerView recyclerView) {
        wrappedAdapter.a(recyclerView);
    }

    @Override
    public void a(boolean hasStableIds) {
        wrappedAdapter.a(hasStableIds);
    }

    /**
     * These animators for one item view are played together with the fade, under the helper's
     * delay and duration.
     */
    abstract public Animator[] createAnimators(View view);


    @Override
    public int b() {
        return wrappedAdapter.b();
    }

    @Override
    public long b(int position) {
        return wrappedAdapter.b(position);
    }

    @Override
    public T b(ViewGroup parent, int type) {
        return wrappedAdapter.b(parent, type);
    }

    @Override
    public void b(RecyclerView.c_2 observer) {
        super.b(observer);
        wrappedAdapter.b(observer);
    }

    @Override
    public void b(RecyclerView recyclerView) {
        wrappedAdapter.b(recyclerView);
    }

    @Override
    public boolean b(T holder) {
        return wrappedAdapter.b(holder);
    }

    @Override
    public int c(int position) {
        return wrappedAdapter.c(position);
    }

    @Override
    public void c(T holder) {
        wrappedAdapter.c(holder);
    }

    @Override
    public void d(T holder) {
        wrappedAdapter.d(holder);
    }
}
