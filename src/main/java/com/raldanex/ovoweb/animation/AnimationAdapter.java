/*
 * Adapter decorator that forwards item counts, ids, view types, holder creation, binding and
 * lifecycle callbacks to a wrapped adapter, and adds an entrance animation on each bind.
 * Subclasses supply the per-view animators through createAnimators. A fade from alpha 0 to 1 is
 * appended to them, and the whole array goes to a StaggerAnimationHelper built for the same
 * RecyclerView, which decides whether the animation plays and with what delay. Data observers are
 * registered on this adapter and on the wrapped one, so change notifications from the wrapped
 * adapter reach the RecyclerView.
 */
package com.raldanex.ovoweb.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.util.AnimatorArrays;

public abstract class AnimationAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T>
        implements AdapterWrapper {

    private RecyclerView.Adapter<T> wrappedAdapter;
    private StaggerAnimationHelper animationHelper;
    protected RecyclerView recyclerView;

    public AnimationAdapter(RecyclerView.Adapter<T> adapter, RecyclerView rv) {
        wrappedAdapter = adapter;
        animationHelper = new StaggerAnimationHelper(rv);
        this.recyclerView = rv;
    }

    private void animateItem(View view, int position) {
        assert (animationHelper != null);
        assert (recyclerView != null);

        // The alpha animator is appended to whatever createAnimators returns, so each animated
        // item fades in along with any other effects.
        Animator[] animators = AnimatorArrays.append(createAnimators(view),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1));
        animationHelper.animateItem(position, view, animators);
    }


    @Override
    public RecyclerView.Adapter<T> getWrappedAdapter() {
        return wrappedAdapter;
    }



    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer goes to both this adapter's super call and the wrapped adapter.
        // unregisterAdapterDataObserver undoes the same pair.
        super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void onViewRecycled(T holder) {
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
        // Ends any animation still tied to this item view before a new one may start, so a reused
        // view does not run two sets at once.
        animationHelper.cancelAnimation(holder.itemView);
        animateItem(holder.itemView, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    abstract public Animator[] createAnimators(View view);


    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int type) {
        // Holder creation goes wholly to the wrapped adapter, so the holder type T must match what
        // it produces.
        return wrappedAdapter.onCreateViewHolder(parent, type);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(T holder) {
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onViewAttachedToWindow(T holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(T holder) {
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }
}
