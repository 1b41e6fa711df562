/*
 * Draws a ring on an overlay that fills its parent. The ring is driven by the progress field: -1
 * means a 90-degree arc that the spin animator turns every second, 0 to 100 means an arc swept
 * clockwise from twelve o'clock. startAnimation begins the spinning state, setProgress moves to
 * the swept state, and showSuccess or showFailure stop the spin and recolour a full ring. The
 * label and button sit in a column pushed below the ring. The one button's meaning changes with
 * the state, but its click always stops the spin and calls the cancel listener.
 */
package com.raldanex.ovoweb.webpage.downloadAnim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-window overlay that follows a page download: a spinning arc until progress arrives, then a
 * ring filled to the percentage, then a full green ring for success or a red one for failure. The
 * button cancels while saving and closes once it has ended; both go to the cancel listener.
 */
public class DownloadAnimView extends FrameLayout {

    public interface OnCancelListener {
        void onCancel();
    }

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final TextView label;
    private final Button button;
    /**
     * The animator's value, 0 to 360, is copied into rotation and used as the arc's start angle.
     */
    private final ValueAnimator spin = ValueAnimator.ofFloat(0, 360);
    private OnCancelListener cancelListener;
    /**
     * Values below 0 select the spinning arc in onDraw; 0 to 100 select the swept arc.
     */
    private int progress = -1;
    private float rotation;

    public DownloadAnimView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; without this flag the ring would never be drawn.
        setWillNotDraw(false);
        // Being clickable makes the overlay consume touches, so views beneath it cannot be used
        // while it shows.
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6 * density);
        ring.setColor(Color.WHITE);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        column.addView(label);
        button = new Button(context);
        button.setText("Cancel");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spin.cancel();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        column.addView(button);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // The column is centred like the ring, so a 160 dp top margin moves it below the ring,
        // whose radius is 60 dp.
        params.topMargin = (int) (160 * density);
        addView(column, params);

        spin.setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * The colour as "#RRGGBB" or "#AARRGGBB".
     */
    public void setBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        setBackgroundColor(Color.parseColor(color));
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void startAnimation() {
        // Setting progress to -1 puts onDraw back in the spinning state, even after an earlier
        // finish.
        progress = -1;
        label.setText("Saving page");
        spin.start();
    }

    public void setProgress(int progress) {
        // The value is not clamped; for example, 150 would draw 540 degrees, which is a full ring,
        // and the label would read "150%".
        this.progress = progress;
        label.setText(progress + "%");
        invalidate();
    }

    public void showSuccess() {
        finish(Color.GREEN, "Page saved");
    }

    public void showFailure() {
        finish(Color.RED, "Saving failed");
    }

    private void finish(int color, String text) {
        spin.cancel();
        // Setting progress to 100 draws a full 360-degree ring in the result colour.
        progress = 100;
        ring.setColor(color);
        label.setText(text);
        button.setText("Close");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 60 * getResources().getDisplayMetrics().density;
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        if (progress < 0) {
            canvas.drawArc(bounds, rotation, 90, false, ring);
        } else {
            // Each percent is 3.6 degrees, starting at -90 (twelve o'clock). For example, 25%
            // draws a 90-degree arc from twelve to three o'clock.
            canvas.drawArc(bounds, -90, progress * 3.6f, false, ring);
        }
    }
}
