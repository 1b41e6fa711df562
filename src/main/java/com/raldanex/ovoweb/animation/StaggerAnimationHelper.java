/*
 * Schedules entrance animations for RecyclerView items so newly bound items appear one after
 * another. Only positions beyond the highest one animated so far are played, so scrolling back
 * does not replay them. The first animated item fixes a reference time and position. Later items
 * get a delay from their distance to that position, measured against the elapsed time, or a fixed
 * stagger once they lie more than a screenful past it. Running sets are kept by view hash code so
 * cancelAnimation can end the one tied to a reused view.
 */
package com.raldanex.ovoweb.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggerAnimationHelper 
{
    /**
     * Animators
     */
    private final SparseArray<Animator> animators = new SparseArray<>();

    /**
     * Recycler view
     */
    private final RecyclerView recyclerView;

    /**
     * Initial delay
     */
    private int initialDelay = 150;

    /**
     * Stagger delay
     */
    private int staggerDelay = 100;

    /**
     * First position
     */
    private int firstPosition;

    /**
     * First time
     */
    private long firstTime;

    /**
     * Last position
     */
    private int lastPosition;

    /**
     * Duration
     */
    private int duration = 300;

    /**
     * Indicates whether animation is enabled.
     */
    private boolean enabled = true;

    /**
     * Constructor.
     *
     * @param recyclerView Recycler view.
     */
    public StaggerAnimationHelper(RecyclerView recyclerView) 
    {
        this.recyclerView = recyclerView;
        // -1 marks that no item has been animated and no reference time has been taken yet.
        firstTime = -1;
        firstPosition = -1;
        lastPosition = -1;
    }

    /**
     * Compute delay.
     *
     * @param position Position.
     *
     * @return Delay.
     */
    @SuppressLint("NewApi")
    private int computeDelay(int position) 
    {
        int delay;
        int lastVisiblePosition;
        int firstVisiblePosition;

        // Grid layouts also take this branch, since GridLayoutManager extends LinearLayoutManager;
        // every other manager is cast to StaggeredGridLayoutManager.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) 
        {
            firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        else 
        {
            // Only the first span's result is read; the array is filled in place, so the position
            // values passed in are overwritten.
            int[] firstPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(new int[] { position, position });
            firstVisiblePosition = firstPositions[0];
            int[] lastPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(new int[] { position, position });
            lastVisiblePosition = lastPositions[0];
        }

        // Once items are already animated inside the visible range, the range is counted only from
        // the last animated position onward.
        if (lastPosition > firstVisiblePosition) 
        {
            firstVisiblePosition = lastPosition;
        }

        int firstVisibleDifference = lastVisiblePosition - firstVisiblePosition;

        // Picks the fixed stagger when the item lies more than a screenful past the first animated
        // one: with difference 4, firstPosition 0 and position 7, 5 < 6 takes this branch.
        if (firstVisibleDifference + 1 < (position - 1) - firstPosition)
        {
            delay = staggerDelay;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
            {
                int cols = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                // Adds one stagger step per column: with 3 spans and staggerDelay 100, position 8
                // is column 2, giving 100 + 200 = 300 ms.
                int mod = position % cols;
                delay += staggerDelay * mod;
                Log.d("GAB", "Delay[" + position + "]=*" + firstVisiblePosition + "|" + lastVisiblePosition + "|");
            }
        }
        else
        {
            int gridDelay = (position - firstPosition) * staggerDelay;

            // Counts from the first animation's time: with initialDelay 150, an item 2 steps past
            // firstPosition (200 ms) and 120 ms elapsed gives 150 + 200 - 120 = 230 ms; once the
            // elapsed time passes that target, the next line clamps it to 0.
            delay = (int) (-SystemClock.uptimeMillis() + firstTime + initialDelay + gridDelay);
            delay = Math.max(0, delay);
        }

        Log.d("GAB", "Delay[" + position + "]=" + delay + "|" + firstVisiblePosition + "|" + lastVisiblePosition + "|");

        return delay;
    }

    /**
     * Animate view.
     *
     * @param position  Position.
     * @param view      View.
     * @param animators Animators.
     */
    @SuppressLint("NewApi")
    private void animateView(int position, View view, Animator[] animators) 
    {
        if (firstTime == -1) 
        {
            firstTime = SystemClock.uptimeMillis();
        }

        // Hides the view up front so it stays invisible through the start delay until an alpha
        // animator raises it.
        view.setAlpha(0.0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setStartDelay(computeDelay(position));
        // The set's duration is applied to each child animator, so all of them run for 300 ms.
        set.setDuration(duration);
        set.start();
        // A later set for the same view hash code replaces the stored entry.
        this.animators.put(view.hashCode(), set);
    }

    /**
     * Animate view.
     *
     * @param position  Position.
     * @param view      View.
     * @param animators Animators.
     */
    public void animateItem(int position, View view, Animator[] animators) 
    {
        // Disabled helpers and positions at or below lastPosition are skipped; lastPosition is
        // only ever raised.
        if (enabled && position > lastPosition) 
        {
            if (firstPosition == -1) 
            {
                firstPosition = position;
            }

            animateView(position, view, animators);
            lastPosition = position;
        }
    }

    /**
     * Cancel animation.
     *
     * @param view View.
     */
    @SuppressLint("NewApi")
    public void cancelAnimation(View view) 
    {
        int hashCode = view.hashCode();
        Animator anim = animators.get(hashCode);

        if (anim != null)
        {
            // end jumps the set to its final values, so a reused view is left at its end state
            // rather than partway through.
            anim.end();
            animators.remove(hashCode);
        }
    }
}
