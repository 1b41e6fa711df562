/*
 * Drives the guillotine menu with a single flag, opened. open sets the pivot on the centre of the
 * menu's closing view and rotates the menu down into place. close rotates it back, hides it when
 * done and wobbles the action bar. Both return at once when the menu is already in the requested
 * state. The builder wires the two click listeners and applies the start state without animation.
 */
package com.raldanex.ovoweb.menu.guillotine.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.raldanex.ovoweb.menu.guillotine.listener.MenuStateListener;

/**
 * Opens and closes the guillotine menu: the menu view swings down around its hamburger from -90 degrees
 * to 0 and back up. A click on the toolbar's hamburger opens it, a click on the menu's hamburger closes it.
 */
public class MenuAnimation {

    /**
     * Negative rotation turns a view counter-clockwise, so the closed menu lies turned a quarter
     * turn away from its resting position.
     */
    private static final float CLOSED = -90f;

    private final View menu;
    private final View closingView;
    private final long duration;
    private final View actionBarView;
    private final MenuStateListener listener;
    /**
     * Flips when an animation starts, not when it ends, so the guards in open and close test the
     * requested state.
     */
    private boolean opened;

    private MenuAnimation(Builder builder) {
        menu = builder.menu;
        closingView = builder.closingView;
        duration = builder.duration;
        actionBarView = builder.actionBarView;
        listener = builder.listener;
        // The opening view is used only to attach this listener and is not kept.
        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // closedOnStart defaults to false, so a menu built without it starts open, upright and
        // visible.
        opened = !builder.closedOnStart;
        menu.setRotation(opened ? 0f : CLOSED);
        menu.setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
    }

    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        // A pivot is in the menu's own coordinates, while getLeft and getTop are relative to the
        // closing view's parent. The two agree when the closing view is a direct child of the
        // menu. close reuses this pivot. A menu that starts open keeps the default centre pivot
        // until its first open.
        menu.setPivotX(closingView.getLeft() + closingView.getWidth() / 2f);
        menu.setPivotY(closingView.getTop() + closingView.getHeight() / 2f);
        menu.setVisibility(View.VISIBLE);
        // Raises the menu above its siblings so the swinging menu draws over them.
        menu.bringToFront();
        if (listener != null) {
            listener.onOpening();
        }
        // Starts explicitly from CLOSED rather than the current rotation.
        ObjectAnimator.ofFloat(menu, "rotation", CLOSED, 0f).setDuration(duration).start();
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(menu, "rotation", 0f, CLOSED).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The menu is hidden only after the swing finishes, so it stays visible while
                // rising.
                menu.setVisibility(View.INVISIBLE);
                if (actionBarView != null) {
                    // The action bar swings a little as the menu hits it.
                    ObjectAnimator.ofFloat(actionBarView, "rotation", 0f, 2f, 0f).setDuration(duration).start();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        animator.start();
    }

    public boolean isOpened() {
        return opened;
    }

    public static class Builder {
        private final View menu;
        private final View closingView;
        private final View openingView;
        /**
         * Milliseconds, used for the open swing, the close swing and the action bar wobble alike.
         */
        private long duration = 300;
        private View actionBarView;
        private MenuStateListener listener;
        private boolean closedOnStart;

        public Builder(View menu, View closingView, View openingView) {
            this.menu = menu;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setActionBarView(View actionBarView) {
            this.actionBarView = actionBarView;
            return this;
        }

        public Builder setStateListener(MenuStateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setClosedOnStart(boolean closedOnStart) {
            this.closedOnStart = closedOnStart;
            return this;
        }

        public MenuAnimation build() {
            return new MenuAnimation(this);
        }
    }
}
