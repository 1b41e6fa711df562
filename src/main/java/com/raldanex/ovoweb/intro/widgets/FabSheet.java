/*
 * Ties a floating action button, a sheet and an overlay together. The constructor colours them,
 * starts with the sheet invisible and the overlay gone, and routes taps to show and hide. Both
 * animate the sheet with one ViewScaleAnimator centred on the button. The showing flag turns
 * repeated calls into no-ops, and it flips as soon as a call starts, so hide can run while the
 * opening animation is still going.
 */
package com.raldanex.ovoweb.intro.widgets;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.raldanex.ovoweb.intro.animations.ViewScaleAnimator;
import com.raldanex.ovoweb.intro.config.AnimationConfig;
import com.raldanex.ovoweb.intro.listeners.IntroStepCallbacks;
import com.raldanex.ovoweb.intro.listeners.PageLifecycleCallbacks;

/**
 * A sheet of options opened from a floating action button: a tap on the button hides it and reveals
 * the sheet from the button's centre over a dimming overlay; a tap on the overlay or hide() reverses
 * that. The callbacks hear onStart and onResume while the sheet opens, onPause and onEnd while it
 * closes.
 */
public class FabSheet<T extends MenuFloatingActionButton> {

    /**
     * Milliseconds for each open or close animation.
     */
    private static final long DURATION = 300;

    private final T fab;
    private final View sheet;
    private final View overlay;
    private final ViewScaleAnimator animator;
    /**
     * An empty instance, so the animation callbacks can call it before setCallbacks is used.
     */
    private PageLifecycleCallbacks callbacks = new PageLifecycleCallbacks() {
    };
    private boolean showing;

    public FabSheet(T fab, View sheet, View overlay, int sheetColor, int fabColor) {
        this.fab = fab;
        this.sheet = sheet;
        this.overlay = overlay;
        animator = new ViewScaleAnimator(sheet, new AccelerateDecelerateInterpolator());
        sheet.setBackgroundColor(sheetColor);
        fab.setBackgroundTintList(ColorStateList.valueOf(fabColor));
        // INVISIBLE rather than GONE keeps the sheet laid out, so its window position is known
        // when the reveal centre is computed.
        sheet.setVisibility(View.INVISIBLE);
        overlay.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setCallbacks(PageLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The reveal's centre in the sheet's coordinates: the button's centre.
     */
    private int[] fabCenter() {
        int[] fabAt = new int[2];
        int[] sheetAt = new int[2];
        fab.getLocationInWindow(fabAt);
        sheet.getLocationInWindow(sheetAt);
        // Subtracting the window positions moves into the sheet's coordinates: a 112 px button at
        // (900, 1700) over a sheet at (0, 1000) gives (956, 756).
        return new int[]{fabAt[0] - sheetAt[0] + fab.getWidth() / 2, fabAt[1] - sheetAt[1] + fab.getHeight() / 2};
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        int[] center = fabCenter();
        // The overlay appears before the animation so that a tap on it can close the sheet at
        // once.
        overlay.setVisibility(View.VISIBLE);
        fab.hide();
        animator.animateVisible(center[0], center[1], AnimationConfig.REVEAL, fab.getWidth() / 2, 0, DURATION,
                new IntroStepCallbacks() {
                    @Override
                    public void onStart() {
                        callbacks.onStart();
                    }

                    @Override
                    public void onEnd() {
                        callbacks.onResume();
                    }
                });
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        int[] center = fabCenter();
        // The overlay goes at once so it stops catching taps, while the sheet stays until the
        // animation ends.
        overlay.setVisibility(View.GONE);
        animator.animate(center[0], center[1], AnimationConfig.CONCEAL, fab.getWidth() / 2, 0, DURATION,
                new IntroStepCallbacks() {
                    @Override
                    public void onStart() {
                        callbacks.onPause();
                    }

                    @Override
                    public void onEnd() {
                        // Hiding the sheet and bringing the button back wait for the end, so the
                        // closing circle stays visible throughout.
                        sheet.setVisibility(View.INVISIBLE);
                        fab.show();
                        callbacks.onEnd();
                    }
                });
    }
}
