/*
 * Draws a check box as a rounded square centered in the drawable's bounds, animating between
 * checked and unchecked. onStateChange reads the checked state and box color and, on a checked
 * change with animations on, calls start, which records the start time and schedules frameUpdater.
 * On each frame, advanceAnimation turns elapsed time into progress from 0 to 1, reschedules itself
 * until progress reaches 1, and invalidates. draw then picks drawCheckedState or
 * drawUncheckedState, which split progress into a box-fill phase and a check-mark phase and share
 * one Paint and one Path. Builder gathers sizes, colors and duration from code or from styled
 * attributes.
 */
package com.raldanex.ovoweb.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.ColorUtils;
import com.raldanex.ovoweb.util.ThemeUtils;
import com.raldanex.ovoweb.util.ViewUtils;

/**
 * Animated check box {@link android.graphics.drawable.Drawable}: a rounded square that fills and draws a
 * check mark when checked.
 */
public class CheckBoxDrawable extends Drawable implements Animatable {

    /**
     * Three x,y pairs, each a fraction of the check area's side: the start of the mark, its bend
     * and its end. buildCheckPath multiplies them by the side and offsets them by the top-left
     * corner, so with a side of 100 the points are (0, 47.3), (36.7, 83.9) and (100, 20.7).
     */
    private static final float[] keyframes = {0, 0.473f, 0.367f, 0.839f, 1, 0.207f};
    /**
     * True from the first scheduleSelf of an animation until advanceAnimation sees progress reach
     * 1 or stop is called; isRunning returns it, and both draw paths and onStateChange branch on
     * it.
     */
    private boolean animating = false;
    private boolean checked = false;
    /**
     * Persistent switch, checked in onStateChange together with the one-off skipAnimation; either
     * one stops start from running on a checked change.
     */
    private boolean animationEnabled = true;
    private Paint paint;
    private Path path;
    /**
     * Animation fraction from 0 at start to 1 at the end, written by resetAnimation and
     * advanceAnimation and read by the draw methods.
     */
    private float progress;
    /**
     * SystemClock.uptimeMillis at start, the base for the elapsed time in advanceAnimation.
     */
    private long startTime;
    private boolean skipAnimation;
    private int height;
    private int width;
    private int size;
    private int checkColor;
    private int strokeWidth;
    private int cornerRadius;
    private int animationDuration;
    private ColorStateList colorStateList;
    /**
     * Current box color picked from colorStateList for the present state; fromColor holds the
     * color the box blends away from while an animation runs. Unlike the Builder's color, this is
     * not the check mark color, which is checkColor.
     */
    private int color;
    private int fromColor;
    /**
     * Progress value of the path last built by buildCheckPath; it starts at -1, outside 0..1, so
     * the first call always builds.
     */
    private float cachedProgress = -1;

    /**
     * The size-by-size square actually drawn, not the drawable's own bounds.
     */
    private RectF bounds;

    /**
     * Called only from Builder.build, which supplies a non-null colorStateList.
     */
    private CheckBoxDrawable(int width, int height, int size, int cornerRadius, int strokeWidth,
                             ColorStateList colorStateList, int checkColor, int animationDuration) {
        skipAnimation = false;
        this.width = width;
        this.height = height;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.colorStateList = colorStateList;
        this.checkColor = checkColor;
        this.animationDuration = animationDuration;
        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
        path = new Path();
    }

    /**
     * When the state of the {@link com.raldanex.ovoweb.checkbox.CheckBoxDrawable} is changing, setting this to
     * {@code true} will skip the animation.
     *
     * @param skipAnimation Set to {@code true} if you want to skip the check animation.
     */
    public void setSkipAnimation(boolean skipAnimation) {
        this.skipAnimation = skipAnimation;
    }

    /**
     * Sets a flag to constantly keep animations enabled or disabled for this Drawable.
     *
     * @param animationEnabled Enable or disable all animations.
     * @see #setSkipAnimation(boolean)
     */
    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    @Override
    public void draw(Canvas canvas) {
        if (checked) {
            drawCheckedState(canvas);
        } else {
            drawUncheckedState(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animating;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Centers a square of side size on the new bounds. size / 2 is integer division, so an odd
     * size such as 33 gives a 32-pixel square; bounds of 64 by 64 at the origin with size 32 give
     * 16..48 on both axes.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(
                bounds.exactCenterX() - size / 2,
                bounds.exactCenterY() - size / 2,
                bounds.exactCenterX() + size / 2,
                bounds.exactCenterY() + size / 2
        );
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = false;
        boolean newChecked = ViewUtils.hasState(stateSet, android.R.attr.state_checked);
        // Falls back to the current color when no spec in the list matches, so an unmatched state
        // leaves the color unchanged.
        int newColor = colorStateList.getColorForState(stateSet, color);
        if (checked != newChecked) {
            checked = newChecked;

            changed = true;
            // The order matters: start runs before the color check below, and its scheduleSelf
            // sets animating, so isRunning is already true there and fromColor keeps the old color
            // for the blend.
            if (!skipAnimation && animationEnabled) {
                start();
            }
        }

        if (color != newColor) {
            // While animating, the old color becomes the blend source; otherwise both ends equal
            // the new color and nothing blends. Example: going from unchecked gray to a checked
            // accent with animation gives fromColor gray and color accent.
            fromColor = (isRunning()) ? color : newColor;

            color = newColor;
            changed = true;
        } else {
            // With no color change and no animation, fromColor is kept in step so a later blend
            // starts from the color on screen.
            if (!isRunning()) {
                fromColor = newColor;
            }
        }
        return changed;
    }

    @Override
    public void scheduleSelf(final Runnable what, final long when) {
        // Setting the flag here makes every scheduling, from start and from each advanceAnimation
        // frame, mark the drawable as running.
        animating = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void start() {
        resetAnimation();
        // The first frame is due about 16 ms later (1000 / 60 in integer math); invalidateSelf
        // draws progress 0 right away.
        scheduleSelf(frameUpdater, SystemClock.uptimeMillis() + 1000L / 60);
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Clears the flag directly because unscheduling does not pass through scheduleSelf;
        // progress stays where it was.
        animating = false;
        unscheduleSelf(frameUpdater);
        invalidateSelf();
    }

    private Path buildCheckPath(Path path, float start_x, float start_y, float size, float progress, boolean checked) {
        // Exact float comparison against the last built value; a repeat call with the same
        // progress, such as the value 1 on every static draw, reuses the path as it is.
        if (cachedProgress == progress) {
            return path;
        } else {
            cachedProgress = progress;
        }
        float firstX, firstY, midX, midY, lastX, lastY, finalX, finalY, totalPathLength, sectionOneLength, sectionTwoLength, sectionOnePathFraction;
        firstX = start_x + size * keyframes[0];
        firstY = start_y + size * keyframes[1];
        midX = start_x + size * keyframes[2];
        midY = start_y + size * keyframes[3];
        lastX = start_x + size * keyframes[4];
        lastY = start_y + size * keyframes[5];
        // Segment lengths come from the keyframes, so their ratio does not depend on size: with a
        // side of 100, segment one is about 51.8 and segment two about 89.5, giving a
        // sectionOnePathFraction of about 0.367.
        sectionOneLength = (float) Math.sqrt(Math.pow(firstX - midX, 2d) + Math.pow(firstY - midY, 2d));
        sectionTwoLength = (float) Math.sqrt(Math.pow(lastX - midX, 2d) + Math.pow(lastY - midY, 2d));
        totalPathLength = sectionOneLength + sectionTwoLength;
        sectionOnePathFraction = sectionOneLength / totalPathLength;
        path.reset();
        // Checked grows the mark from its start point. Progress 0.2 maps to 0.2 / 0.367, about
        // 0.55 of the way along segment one; progress 0.5 maps to (0.5 - 0.367) / 0.633, about
        // 0.21 along segment two after the whole first segment.
        if (checked) {
            path.moveTo(firstX, firstY);

            if (progress < sectionOnePathFraction) {
                progress = progress / sectionOnePathFraction;
                finalX = firstX * (1 - progress) + midX * progress;
                finalY = firstY * (1 - progress) + midY * progress;
                path.lineTo(finalX, finalY);
            } else {
                progress = (progress - sectionOnePathFraction) / (1 - sectionOnePathFraction);
                path.lineTo(midX, midY);
                finalX = midX * (1 - progress) + lastX * progress;
                finalY = midY * (1 - progress) + lastY * progress;
                path.lineTo(finalX, finalY);
            }
        } else {
            // Unchecked erases the mark from its start. The line always runs from the end point
            // back: first to the bend and on to a point moving from the start toward the bend,
            // then, past the fraction, only to a point moving from the bend to the end, so at
            // progress 1 it shrinks to nothing.
            path.moveTo(lastX, lastY);

            if (progress < sectionOnePathFraction) {
                progress = progress / sectionOnePathFraction;
                path.lineTo(midX, midY);
                finalX = firstX * (1 - progress) + midX * progress;
                finalY = firstY * (1 - progress) + midY * progress;
                path.lineTo(finalX, finalY);
            } else {
                progress = (progress - sectionOnePathFraction) / (1 - sectionOnePathFraction);
                finalX = midX * (1 - progress) + lastX * progress;
                finalY = midY * (1 - progress) + lastY * progress;
                path.lineTo(finalX, finalY);
            }
        }
        return path;
    }

    /**
     * Called only from start; it restarts from 0 even when an animation is already running.
     */
    private void resetAnimation() {
        startTime = SystemClock.uptimeMillis();
        progress = 0f;
    }

    private void drawCheckedState(Canvas canvas) {
        // 1 means a fully drawn mark, used when no animation runs.
        float progress = 1;
        // The mark sits inside the box, inset by strokeWidth on every side, so a box of 36 with
        // stroke 4 gives a side of 28 starting 4 in from the top-left.
        final float checkSize = size - strokeWidth * 2;
        final float x, y;
        x = bounds.left + strokeWidth;
        y = bounds.top + strokeWidth;
        if (isRunning()) {
            // The first 40% of the time fills the box: progress 0.2 gives phase 0.5. The fill is a
            // square outline whose stroke thickens toward the center; with size 36 and stroke 4,
            // phase 0.5 gives stroke 8 at inset 5.5, and phase 1 gives stroke 16 at inset 9.5.
            if (this.progress < 0.4f) {

                progress = this.progress / 0.4f;
                float start_x, start_y;
                final float rect_size = (size - strokeWidth) / 2f * progress;
                start_x = start_y = (strokeWidth / 2f + rect_size / 2) - 0.5f;
                // The color blends from fromColor to color over this phase; the rounded outline is
                // then drawn on top, and the method returns before any mark is drawn.
                paint.setColor(ColorUtils.blend(fromColor, color, progress));
                paint.setStrokeWidth(rect_size);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(bounds.left + start_x, bounds.top + start_y, bounds.right - start_x, bounds.bottom - start_y, paint);
                paint.setStrokeWidth(strokeWidth);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                return;
            } else {
                // The remaining 60% draws the mark: progress 0.7 gives (0.7 - 0.4) / 0.6 = 0.5 of
                // its length, over a box already filled in color.
                progress = (this.progress - 0.4f) / 0.6f;
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                // The shared Paint keeps its join and cap between draws, so both branches set them
                // before the mark is stroked in checkColor.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(checkColor);
            }
        } else {
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(checkColor);
        }
        canvas.drawPath(buildCheckPath(path, x, y, checkSize, progress, true), paint);
    }

    /**
     * Posted through scheduleSelf for each frame; each run calls advanceAnimation once.
     */
    private final Runnable frameUpdater = new Runnable() {

        @Override
        public void run() {
            advanceAnimation();
        }
    };

    private void advanceAnimation() {
        // Elapsed time over duration, capped at 1: with a 400 ms duration, 100 ms elapsed gives
        // 0.25 and 500 ms gives 1.
        progress = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / animationDuration);
        // Clearing the flag before the check below ends rescheduling; the last invalidateSelf
        // still draws the final state.
        if (progress == 1f) {
            animating = false;
        }
        if (isRunning()) {
            scheduleSelf(frameUpdater, SystemClock.uptimeMillis() + 1000L / 60);
        }
        invalidateSelf();
    }

    private void drawUncheckedState(Canvas canvas) {
        final float progress;
        if (isRunning()) {
            // The first 60% of the time erases the mark over a box still filled in fromColor, the
            // color it had while checked: progress 0.3 gives phase 0.5.
            if (this.progress < 0.6f) {
                final float checkSize = size - strokeWidth * 2;
                final float x, y;
                x = bounds.left + strokeWidth;
                y = bounds.top + strokeWidth;
                progress = this.progress / 0.6f;
                paint.setColor(fromColor);
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(checkColor);
                canvas.drawPath(buildCheckPath(path, x, y, checkSize, progress, false), paint);
                return;
            } else {
                // Equals (progress - 0.6) / 0.4, so the last 40% runs the fill backwards: progress
                // 0.8 gives 0.5, and the fill stroke shrinks with 1 - phase while the color blends
                // toward color.
                progress = ((this.progress + 0.4f) - 1f) / 0.4f;
                float start_x, start_y;
                final float rect_size = (size - strokeWidth) / 2f * (1 - progress);
                start_x = start_y = (strokeWidth / 2f + rect_size / 2) - 0.5f;
                paint.setColor(ColorUtils.blend(fromColor, color, progress));
                paint.setStrokeWidth(rect_size);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(bounds.left + start_x, bounds.top + start_y, bounds.right - start_x, bounds.bottom - start_y, paint);
                // Falls through to draw the rounded outline, still in STROKE style and in the
                // blended color.
                paint.setStrokeWidth(strokeWidth);
            }
        } else {
            // At rest, an unchecked box is just the outline in its current color.
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    /**
     * Builder to create a {@link CheckBoxDrawable} programmatically.
     */
    public static class Builder {

        private int size;
        /**
         * Check mark color, passed to the drawable as checkColor; the box color comes from
         * colorStateList.
         */
        private int color;
        private int width;
        private int height;
        private int strokeWidth;
        private int cornerRadius;
        private ColorStateList colorStateList;
        private int animationDuration = 400;

        public Builder() {
            strokeWidth = 4;
            width = 64;
            height = 64;
            cornerRadius = 8;
            size = 32;
            color = 0xFFFFFFFF;
        }

        /**
         * Reads every value from the theme-resolved attributes, with dp defaults of 32 by 32 for
         * the drawable, 18 for the box and 2 for the corner and stroke; the duration default is
         * the platform's medium animation time.
         */
        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            TypedArray styledAttributes;
            styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxDrawable, defStyleAttr, defStyleRes);

            setWidth(styledAttributes.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_width, ThemeUtils.dpToPxInt(context, 32)));
            setHeight(styledAttributes.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_height, ThemeUtils.dpToPxInt(context, 32)));
            setSize(styledAttributes.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_boxSize, ThemeUtils.dpToPxInt(context, 18)));
            setCornerRadius(styledAttributes.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_cornerRadius, ThemeUtils.dpToPxInt(context, 2)));
            setStrokeWidth(styledAttributes.getDimensionPixelSize(R.styleable.CheckBoxDrawable_cbd_strokeSize, ThemeUtils.dpToPxInt(context, 2)));
            setColorStateList(styledAttributes.getColorStateList(R.styleable.CheckBoxDrawable_cbd_strokeColor));
            setColor(styledAttributes.getColor(R.styleable.CheckBoxDrawable_cbd_tickColor, 0xFFFFFFFF));
            setAnimationDuration(styledAttributes.getInt(R.styleable.CheckBoxDrawable_cbd_animDuration,
                    context.getResources().getInteger(android.R.integer.config_mediumAnimTime)));

            // The TypedArray is recycled only after the last read.
            styledAttributes.recycle();

            // Without a stroke color attribute, builds a two-state list: the entry with the
            // negated state_checked matches any state lacking checked and takes the theme's normal
            // control color, and the other takes its activated color, each falling back to opaque
            // black.
            if (colorStateList == null) {

                final int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                };

                final int[] colors = new int[]{
                        ThemeUtils.getControlNormalColor(context, 0xFF000000),
                        ThemeUtils.getControlActivatedColor(context, 0xFF000000)
                };

                setColorStateList(new ColorStateList(states, colors));
            }
        }

        /**
         * Sets the width value of the {@link CheckBoxDrawable}. Defaults to {@code 64}.
         *
         * @param width the new width value
         * @return this builder for chaining calls
         */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Sets the color state list for the {@link CheckBoxDrawable}.
         *
         * @param colorStateList Color state list with checked and unchecked states.
         * @return This builder for chaining calls.
         */
        public Builder setColorStateList(ColorStateList colorStateList) {
            this.colorStateList = colorStateList;
            return this;
        }

        /**
         * Returns a new {@link CheckBoxDrawable} with properties defined by this builder.
         *
         * @return Generated CheckBoxDrawable.
         */
        public CheckBoxDrawable build() {
            // A builder made with the no-argument constructor has no list until one is set, so
            // build falls back to a single opaque black for every state.
            if (colorStateList == null) {
                colorStateList = ColorStateList.valueOf(0xFF000000);
            }
            return new CheckBoxDrawable(width, height, size, cornerRadius, strokeWidth, colorStateList, color, animationDuration);
        }

        /**
         * Sets the height value of the {@link CheckBoxDrawable}. Defaults to {@code 64}.
         *
         * @param height The new height value.
         * @return This builder for chaining calls.
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Sets the stroke width value of the {@link CheckBoxDrawable}. Defaults to {@code 4}.
         *
         * @param strokeWidth The new stroke width value.
         * @return This builder for chaining calls.
         */
        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        /**
         * Sets the color value of the {@link CheckBoxDrawable}. This color value is used for painting the check mark. Defaults to {@code 0xFFFFFFFF}.
         *
         * @param color The color for painting the check mark.
         * @return This builder for chaining calls.
         */
        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Sets the corner radius value of the {@link CheckBoxDrawable}. Defaults to {@code 8}.
         *
         * @param cornerRadius The corner radius value.
         * @return This builder for chaining calls.
         */
        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Sets the size value of the {@link CheckBoxDrawable}. Defaults to {@code 32}.
         *
         * @param size The size value.
         * @return This builder for chaining calls.
         */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Sets the animation duration for the drawable to animate changing between states.
         *
         * @param milliseconds The duration of the animation in milliseconds.
         * @return This builder for chaining calls.
         */
        public Builder setAnimationDuration(int milliseconds) {
            this.animationDuration = milliseconds;
            return this;
        }
    }
}
