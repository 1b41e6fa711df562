/*
 * Shows a one-time hint over a view. show posts a delayed check. If the activity is not finishing
 * and the tag has no stored flag, addHint covers the window's decor view with a translucent layer.
 * The layer holds a message below the target and a round fingertip that swings across it. The
 * layer consumes every touch. A release that meets the cancel settings removes the layer, stores
 * the tag in shared preferences and passes the tag to the listener. Builder fields are read when
 * the posted task and the touch handler run, not copied at show.
 */
package com.raldanex.ovoweb.intro.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldanex.ovoweb.intro.listeners.MessageListener;

/**
 * First-run hint: a dimmed layer over the window with a line of text and a fingertip that swipes
 * across the target. Each tag is shown once; when the hint is dismissed the listener gets the tag.
 */
public class TutorialBuilder {

    /**
     * Preferences file holding one boolean per tag. Once a tag is stored as true, show skips that
     * hint from then on.
     */
    private static final String PREFS = "intro_hints_shown";

    /**
     * A tag that was never stored reads as false, so a new tag is shown.
     */
    static boolean wasShown(Context context, String tag) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(tag, false);
    }

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so a
     * wasShown call right after already sees true.
     */
    static void setShown(Context context, String tag) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(tag, true).apply();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Milliseconds handed to postDelayed. The default 0 still defers the hint to a later pass
         * of the target's message queue.
         */
        private long delay;
        private boolean cancelable;
        private boolean cancelOnTouch;
        private MessageListener listener;
        private String text;
        private View target;
        private String tag;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        /**
         * A cancelable hint closes on a touch of its target.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The hint closes on a touch anywhere.
         */
        public Builder setCancelOnTouch(boolean cancelOnTouch) {
            this.cancelOnTouch = cancelOnTouch;
            return this;
        }

        public Builder setListener(MessageListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * target must be set before this call, because the post goes through it. The finishing and
         * shown checks run when the task fires, not now. The flag is only written on dismissal.
         */
        public void show() {
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && !wasShown(activity, tag)) {
                        addHint();
                    }
                }
            }, delay);
        }

        private void addHint() {
            // Adding to the decor view makes the layer cover the whole window, above the
            // activity's content.
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final FrameLayout layer = new FrameLayout(activity);
            layer.setTag(tag);
            // ARGB colour: black with partial alpha, so the screen shows dimmed through it.
            layer.setBackgroundColor(0xAA000000);

            int[] at = new int[2];
            // Window coordinates match the decor view's frame, so they serve directly as margins
            // inside the layer.
            target.getLocationInWindow(at);
            float density = activity.getResources().getDisplayMetrics().density;
            // 48 dp in pixels, for example 96 px at density 2.0. It sizes the fingertip and spaces
            // the text below the target.
            int size = (int) (48 * density);

            TextView message = new TextView(activity);
            message.setText(text);
            message.setTextColor(Color.WHITE);
            message.setTextSize(18);
            message.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The text starts one fingertip size below the target's centre. For example, a target
            // at y 300 with height 100 and size 96 gives 300 + 50 + 96 = 446.
            textParams.topMargin = at[1] + target.getHeight() / 2 + size;
            layer.addView(message, textParams);

            GradientDrawable tip = new GradientDrawable();
            tip.setShape(GradientDrawable.OVAL);
            tip.setColor(0xCCFFFFFF);
            View hand = new View(activity);
            hand.setBackground(tip);
            FrameLayout.LayoutParams handParams = new FrameLayout.LayoutParams(size, size);
            // Centres the fingertip on the target. For example, x 40, width 200 and size 96 give
            // 40 + 52 = 92.
            handParams.leftMargin = at[0] + (target.getWidth() - size) / 2;
            handParams.topMargin = at[1] + (target.getHeight() - size) / 2;
            layer.addView(hand, handParams);

            // The sweep runs from a quarter of the target width right of centre to a quarter left.
            // A width of 200 gives +50 to -50 px.
            final ObjectAnimator swipe = ObjectAnimator.ofFloat(hand, "translationX",
                    target.getWidth() / 4f, -target.getWidth() / 4f);
            swipe.setDuration(1200);
            swipe.setRepeatCount(ValueAnimator.INFINITE);
            swipe.start();

            layer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getRawX and getRawY are screen coordinates, so the target is measured on
                    // screen here rather than in the window as above.
                    int[] at = new int[2];
                    target.getLocationOnScreen(at);
                    boolean onTarget = event.getRawX() >= at[0] && event.getRawX() < at[0] + target.getWidth()
                            && event.getRawY() >= at[1] && event.getRawY() < at[1] + target.getHeight();
                    // Only a finger lift can close the hint. With both flags false, no touch ever
                    // removes the layer.
                    if (event.getAction() == MotionEvent.ACTION_UP && (cancelOnTouch || (cancelable && onTarget))) {
                        // The animator repeats forever, so it is stopped here before the layer
                        // leaves the window.
                        swipe.cancel();
                        decor.removeView(layer);
                        setShown(activity, tag);
                        if (listener != null) {
                            listener.onMessage(tag);
                        }
                    }
                    // Every event is consumed, so nothing under the layer, the target included,
                    // receives touches while the hint is up.
                    return true;
                }
            });
            decor.addView(layer);
        }
    }
}
