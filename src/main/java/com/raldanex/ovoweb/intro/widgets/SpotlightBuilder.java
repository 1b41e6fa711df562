/*
 * Builder collects the hint's texts, colours, timings, target and tag. show waits the delay on the
 * target's message queue, then adds a Spotlight over the decor view unless the activity is
 * finishing or the tag was already recorded. Spotlight paints a mask over everything except a
 * growing circle around the target's centre and fades the texts in once the circle is fully open.
 * On a touch release, if cancelable, it removes itself and records the tag.
 */
package com.raldanex.ovoweb.intro.widgets;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * First-run hint that dims the window except for a circle around the target, with a title on a
 * band of the background colour and a description under it. Each tag is shown once.
 */
public class SpotlightBuilder {

    public static class Builder {
        private final Activity activity;
        /**
         * Used both as the circle's opening time and as the delay before the texts start fading
         * in.
         */
        private long duration;
        private long fadeDuration;
        private long delay;
        private boolean cancelable;
        private int backgroundColor;
        private int titleSize;
        private int titleColor;
        private int descriptionSize;
        private int descriptionColor;
        private String title;
        private String description;
        private View target;
        /**
         * Checked against TutorialBuilder before showing, recorded on dismissal, and set as the
         * Spotlight's view tag.
         */
        private String tag;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Milliseconds for the circle to open.
         */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Milliseconds for the texts to fade in.
         */
        public Builder setFadeDuration(long fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        /**
         * A cancelable spotlight closes on a touch.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setDescriptionSize(int descriptionSize) {
            this.descriptionSize = descriptionSize;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setDescriptionColor(int descriptionColor) {
            this.descriptionColor = descriptionColor;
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

        public void show() {
            // The check runs only after the delay, so the state at display time decides; the
            // target must be set before show is called.
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && !TutorialBuilder.wasShown(activity, tag)) {
                        ((ViewGroup) activity.getWindow().getDecorView()).addView(new Spotlight(activity, Builder.this));
                    }
                }
            }, delay);
        }
    }

    private static class Spotlight extends FrameLayout {
        private final Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final float centerX;
        private final float centerY;
        private float radius;

        Spotlight(final Activity activity, final Builder builder) {
            super(activity);
            setTag(builder.tag);
            // ViewGroups skip onDraw by default; without this the mask would never be drawn.
            setWillNotDraw(false);
            mask.setColor(0xDC000000);

            int[] at = new int[2];
            builder.target.getLocationInWindow(at);
            // Window coordinates are used directly as this view's own, because the view is added
            // to the decor view.
            centerX = at[0] + builder.target.getWidth() / 2f;
            centerY = at[1] + builder.target.getHeight() / 2f;
            // The larger side always clears the target's half-diagonal: a 48 × 96 target gets 96,
            // against about 54.
            final float fullRadius = Math.max(builder.target.getWidth(), builder.target.getHeight());

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(text(activity, builder.title, builder.titleSize, builder.titleColor, builder.backgroundColor));
            // The title sits on a band of the background colour, while the description's
            // background is 0, which is transparent.
            texts.addView(text(activity, builder.description, builder.descriptionSize, builder.descriptionColor, 0));
            texts.setAlpha(0);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            // Texts go on the side away from the target. On a 2000 px screen, a centre at 1500
            // with radius 100 gives a bottom margin of 650, ending 150 px above the centre; a
            // centre at 400 gives a top margin of 550.
            if (centerY > screenHeight / 2f) {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = (int) (screenHeight - centerY + fullRadius * 1.5f);
            } else {
                params.topMargin = (int) (centerY + fullRadius * 1.5f);
            }
            addView(texts, params);
            // The fade starts once the circle has finished opening.
            texts.animate().alpha(1).setStartDelay(builder.duration).setDuration(builder.fadeDuration);

            // Each animation frame stores the new radius and redraws, growing the hole from
            // nothing.
            ValueAnimator open = ValueAnimator.ofFloat(0, fullRadius);
            open.setDuration(builder.duration);
            open.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            open.start();

            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a release closes the spotlight, and only when it is cancelable;
                    // returning true always keeps touches from reaching the views below,
                    // cancelable or not.
                    if (event.getAction() == MotionEvent.ACTION_UP && builder.cancelable) {
                        ((ViewGroup) getParent()).removeView(Spotlight.this);
                        // The tag is recorded only when the spotlight is dismissed by a touch.
                        TutorialBuilder.setShown(activity, builder.tag);
                    }
                    return true;
                }
            });
        }

        private static TextView text(Context context, String text, int size, int color, int background) {
            TextView view = new TextView(context);
            view.setText(text);
            // Sizes are in scaled pixels, the unit the single-argument setTextSize uses.
            view.setTextSize(size);
            view.setTextColor(color);
            view.setBackgroundColor(background);
            view.setGravity(Gravity.CENTER);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            return view;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Rebuilt on every frame because the radius changes.
            path.reset();
            // With even-odd filling, the circle inside the rectangle is covered twice and left
            // unpainted, so the target shows through the mask.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.drawPath(path, mask);
        }
    }
}
