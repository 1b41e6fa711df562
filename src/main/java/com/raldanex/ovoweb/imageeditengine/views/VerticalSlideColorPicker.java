/*
 * Draws a rounded vertical bar filled with an evenly spaced gradient through nine colour stops. On
 * every touch it maps the finger's height to a point between two neighbouring stops, stores the
 * result of ColorUtils.blend for them and passes it to the listener.
 */
package com.raldanex.ovoweb.imageeditengine.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldanex.ovoweb.util.ColorUtils;

/**
 * A vertical strip of colours; touching it picks the colour under the finger.
 */
public class VerticalSlideColorPicker extends View {
    /**
     * Order matters: these are the bar's colours from top to bottom, and the same order indexes
     * the touch mapping.
     */
    private static final int[] COLORS = {Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;
    private int selectedColor = Color.RED;

    public VerticalSlideColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With null positions the stops are spaced evenly over the height, which matches the equal
        // slices the touch mapping assumes.
        paint.setShader(new LinearGradient(0, 0, 0, h, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the width gives the bar fully rounded ends.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), getWidth() / 2f, getWidth() / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamps the finger to the bar and scales it to 0..8 across the nine stops; a touch at
        // mid-height gives 4.0, exactly the fifth stop.
        float position = Math.max(0, Math.min(1, event.getY() / getHeight())) * (COLORS.length - 1);
        // At the very bottom the position is 8, so the index is held at 7 to keep index + 1 in
        // range, and the fraction passed on is 1.
        int index = Math.min((int) position, COLORS.length - 2);
        selectedColor = ColorUtils.blend(COLORS[index], COLORS[index + 1], position - index);
        if (listener != null) listener.onColorChange(selectedColor);
        return true;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public interface OnColorChangeListener {
        void onColorChange(int selectedColor);
    }
}
