/*
 * onSizeChanged scales the bitmap to fit, onDraw draws it with the selection outline, and touches,
 * clamped to the image, build the selection. getCrop maps the selection from view coordinates back
 * to image pixels. Turning is only a view transform and touches arrive in the view's own
 * coordinates, so the selection stays in the image's unturned space.
 */
package com.raldanex.ovoweb.imageeditengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop screen's picture: the image fitted into the view, and the rectangle the user drags over
 * it. The view turns in quarter turns, shrinking to stay on the screen when turned across.
 */
public class CropView extends View {
    private final Paint paint = new Paint();
    /**
     * Where the image lies in the view, and the dragged rectangle within it.
     */
    private final RectF shown = new RectF();
    private final RectF selection = new RectF();
    private Bitmap bitmap;
    private float startX;
    private float startY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.YELLOW);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Example: 2000 by 1000 pixels in a 1000 by 1000 view gives scale 0.5, an image 1000 by
        // 500, moved down 250 to centre it. setBitmap must come before layout, since this reads
        // the bitmap.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        shown.set(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        shown.offset((width - shown.width()) / 2, (height - shown.height()) / 2);
        // An old selection means nothing at a new size, and turn(0) works out the fit again for
        // the new width and height.
        selection.setEmpty();
        turn(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, shown, null);
        if (!selection.isEmpty()) canvas.drawRect(selection, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The rectangle runs from where the finger went down to where it is, kept on the image.
        float x = Math.max(shown.left, Math.min(shown.right, event.getX()));
        float y = Math.max(shown.top, Math.min(shown.bottom, event.getY()));
        // Only the down event moves the anchor; later events stretch the rectangle from it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = x;
            startY = y;
        }
        selection.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
        invalidate();
        return true;
    }

    /**
     * Adds degrees to the view's rotation; a quarter or three-quarter turn also shrinks it so the
     * turned view fits where it stood.
     */
    public void turn(float degrees) {
        setRotation((getRotation() + degrees) % 360);
        // At 90 or 270 degrees the quarter count is odd and the view shrinks by the ratio of its
        // shorter side to its longer; before layout the height is 0 and nothing shrinks. Example:
        // a 1000 by 500 view turned 90 stands 1000 tall and is scaled to 0.5.
        float fit = Math.round(getRotation() / 90) % 2 == 0 || getHeight() == 0 ? 1
                : Math.min(getWidth() / (float) getHeight(), getHeight() / (float) getWidth());
        setScaleX(fit);
        setScaleY(fit);
    }

    /**
     * The dragged rectangle in the pixels of the image at width by height, or the whole image
     * while no rectangle is dragged.
     */
    public Rect getCrop(int width, int height) {
        // Each edge is its offset into the shown image, as a fraction of the shown size, times the
        // target size: shown 1000 wide from x 0, an edge at 250 and width 4000 give 1000.
        Rect crop = new Rect(Math.round((selection.left - shown.left) / shown.width() * width),
                Math.round((selection.top - shown.top) / shown.height() * height),
                Math.round((selection.right - shown.left) / shown.width() * width),
                Math.round((selection.bottom - shown.top) / shown.height() * height));
        // An empty selection, never dragged or only tapped, has no width or height, so the whole
        // image is used.
        if (crop.isEmpty()) crop.set(0, 0, width, height);
        return crop;
    }
}
