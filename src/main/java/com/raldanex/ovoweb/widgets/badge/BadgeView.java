/*
 * Draws a red circle with a white count at the corner chosen by gravity, and lets the user drag
 * it. A press near the circle starts a drag, the circle then follows the finger, and a release far
 * enough away hides it. Each step is reported to the StateListener together with the target.
 * setBadgeNumber shows the badge again; a number of zero or less draws nothing and takes no
 * touches. bindTarget needs a target that already sits in a parent ViewGroup.
 */
package com.raldanex.ovoweb.widgets.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws the badge over its target: bindTarget wraps the target in a frame that holds both views.
 */
public class BadgeView extends View implements Badge {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 9 dp in pixels, fixed in the constructor. It also sets the press distance (twice the radius)
     * and the dismiss distance (four times the radius).
     */
    private final float radius;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private boolean exact;
    private boolean hidden;
    private View target;
    private StateListener listener;
    /**
     * While dragging is true, the circle is drawn at the last move point, dragX and dragY, instead
     * of at its corner.
     */
    private boolean dragging;
    private float dragX, dragY;

    public BadgeView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 9 * density;
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        hidden = false;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setExactMode(boolean exact) {
        this.exact = exact;
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        this.target = target;
        // The target is swapped for a frame at the same index and with the same layout params, so
        // the parent lays it out as before. The badge is added second, so it is drawn above the
        // target and covers the whole frame.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        // The target fills the frame, whose size now comes from the target's old params.
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
        return this;
    }

    @Override
    public Badge setStateListener(StateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String getBadgeText() {
        // Zero or a negative number gives empty text, and onDraw draws nothing at all in that
        // case.
        if (number <= 0) {
            return "";
        }
        // Outside exact mode, 120 shows as "99+"; 99, and 120 in exact mode, show in full.
        return !exact && number > 99 ? "99+" : String.valueOf(number);
    }

    @Override
    public void hide(boolean animate) {
        // Also ends any drag, so the circle returns to its corner once setBadgeNumber shows it
        // again.
        hidden = true;
        dragging = false;
        invalidate();
    }

    private float centerX() {
        // START and LEFT both mask to the LEFT bits, so either one puts the centre one radius from
        // the left edge. Any other value, END and CENTER included, puts it one radius from the
        // right edge.
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.START
                || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? radius : getWidth() - radius;
    }

    private float centerY() {
        // BOTTOM puts the centre one radius above the bottom edge; TOP, CENTER or no vertical
        // gravity put it one radius below the top.
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? getHeight() - radius : radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hidden || number <= 0) {
            return;
        }
        float x = dragging ? dragX : centerX();
        float y = dragging ? dragY : centerY();
        canvas.drawCircle(x, y, radius, circlePaint);
        // Shifting the baseline by half of ascent plus descent centres the text on y: an ascent of
        // -10 and a descent of 3 give a baseline at y + 3.5.
        canvas.drawText(getBadgeText(), x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onStateChanged(state, this, target);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press within two radii of the centre (18 dp at a 9 dp radius) starts a
                // drag. Returning false lets the target below take the touch.
                if (hidden || number <= 0
                        || Math.hypot(event.getX() - centerX(), event.getY() - centerY()) > radius * 2) {
                    return false;
                }
                dragging = true;
                // Stops the frame's ancestors, such as a scrolling list, from taking over the
                // gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyState(STATE_START);
                break;
            case MotionEvent.ACTION_MOVE:
                // No dragging check is needed here: once DOWN has returned false, the rest of that
                // gesture is not delivered to this view.
                dragX = event.getX();
                dragY = event.getY();
                notifyState(outOfRange() ? STATE_DRAGGING_OUT_OF_RANGE : STATE_DRAGGING);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Judged before dragging is cleared. A release more than four radii (36 dp) from
                // the resting centre dismisses the badge, and CANCEL is judged the same way.
                boolean dismissed = outOfRange();
                dragging = false;
                if (dismissed) {
                    hidden = true;
                }
                notifyState(dismissed ? STATE_SUCCEED : STATE_CANCELED);
                break;
        }
        invalidate();
        // Returning true keeps the gesture coming to this view until it ends.
        return true;
    }

    private boolean outOfRange() {
        // Measured from the resting centre, not from where the press began.
        return Math.hypot(dragX - centerX(), dragY - centerY()) > radius * 4;
    }
}
