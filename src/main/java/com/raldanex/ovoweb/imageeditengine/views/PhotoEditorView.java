/*
 * Keeps the user's strokes, texts and stickers in three lists plus one history list, draws them
 * over the image in dispatchDraw, and turns touches into new strokes or drags. init must run
 * before text mode, the sticker panel, isIdle or any touch, because it creates the views and the
 * listener those use. Keep setBounds in step with where the bitmap is shown: touches are shifted
 * by its top left, drawing is clipped to it, and new text and stickers are centred in it.
 */
package com.raldanex.ovoweb.imageeditengine.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.imageeditengine.freedrawview.HistoryPath;
import com.raldanex.ovoweb.imageeditengine.freedrawview.UndoCountListener;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.DrawnPathDrawable;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.StickerPath;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.StickerPathDrawable;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.TextPath;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.WrittenPathDrawable;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

/**
 * The layer over the image that holds the edits: free drawing, text and stickers. They are kept in
 * preview coordinates (from the top left of the bitmap rect set by setBounds), so the save path can
 * map them onto the full-size image. Text and stickers can be dragged, and dropping one on the
 * delete view removes it. Undo takes back the edits in the order they were made.
 */
public class PhotoEditorView extends FrameLayout {
    /**
     * Sticker resources offered in the panel, in this order.
     */
    private static final int[] STICKERS = {R.drawable.sticker_star, R.drawable.sticker_heart,
            R.drawable.sticker_smile};
    /**
     * Each list is shared by reference with its drawable and returned as-is by its getter, so
     * changes show on the next draw and callers see the live list.
     */
    private final ArrayList<HistoryPath> drawnPaths = new ArrayList<>();
    private final ArrayList<TextPath> writtenPaths = new ArrayList<>();
    private final ArrayList<StickerPath> stickerPaths = new ArrayList<>();
    /**
     * Every finished edit, oldest first.
     */
    private final ArrayList<Object> history = new ArrayList<>();
    /**
     * The shown bitmap's rect in this view's coordinates.
     */
    private final RectF bounds = new RectF();
    private final DrawnPathDrawable drawnDrawable = new DrawnPathDrawable(drawnPaths);
    private final WrittenPathDrawable writtenDrawable;
    private final StickerPathDrawable stickerDrawable;
    /**
     * Converts the dp sizes below to pixels: 56 for panel items, 96 for stickers, 32 for text and
     * 6 for strokes.
     */
    private final float density;
    private View deleteView;
    private PanelToggleListener panelListener;
    private UndoCountListener undoListener;
    private EditText textInput;
    private LinearLayout stickerPanel;
    private boolean drawing;
    private int color = Color.RED;
    private int textColor = Color.RED;
    /**
     * The stroke in progress; set on a down while drawing and cleared on up or cancel.
     */
    private HistoryPath currentPath;
    /**
     * The text or sticker being dragged, or null.
     */
    private Object dragged;
    /**
     * The previous touch point in preview coordinates; each move shifts the dragged item by the
     * difference.
     */
    private float lastX;
    private float lastY;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        writtenDrawable = new WrittenPathDrawable(context, writtenPaths);
        stickerDrawable = new StickerPathDrawable(context, stickerPaths);
        density = getResources().getDisplayMetrics().density;
    }

    public void init(ImageViewTouch imageView, AppCompatImageView deleteView, PanelToggleListener listener) {
        this.deleteView = deleteView;
        this.panelListener = listener;
        textInput = new EditText(getContext());
        textInput.setSingleLine();
        textInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textInput.setBackgroundColor(0x99000000);
        textInput.setTextColor(Color.WHITE);
        textInput.setVisibility(GONE);
        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any editor action commits the text, and returning true consumes it.
                commitText();
                return true;
            }
        });
        addView(textInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL));
        stickerPanel = new LinearLayout(getContext());
        stickerPanel.setBackgroundColor(0x99000000);
        stickerPanel.setVisibility(GONE);
        // Panel item side in pixels: at density 2, 56 dp is 112.
        int size = Math.round(56 * density);
        for (final int sticker : STICKERS) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(sticker);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tapped sticker is added at once, centred in the bitmap rect, and goes into
                    // history.
                    addEdit(stickerPaths, new StickerPath(sticker, 96 * density, bounds.width() / 2,
                            bounds.height() / 2));
                }
            });
            stickerPanel.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        addView(stickerPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    public void setBounds(RectF rect) {
        bounds.set(rect);
        // Redraws because the offset and clip in dispatchDraw come from these bounds.
        invalidate();
    }

    /**
     * Places the layer as the crop screen shows the image.
     */
    public void setTransform(float scale, float rotate, float x, float y) {
        setScaleX(scale);
        setScaleY(scale);
        setRotation(rotate);
        setTranslationX(x);
        setTranslationY(y);
    }

    public void setPathRedoUndoCountChangeListener(UndoCountListener listener) {
        undoListener = listener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int color) {
        // Only later text uses the new colour; committed texts keep theirs. Before init the input
        // does not exist, hence the null check.
        textColor = color;
        if (textInput != null) textInput.setTextColor(color);
    }

    public void enableDrawing() {
        drawing = true;
    }

    public void disableDrawing() {
        drawing = false;
    }

    public void enableTextMode() {
        textInput.setVisibility(VISIBLE);
        textInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textInput, 0);
    }

    /**
     * Text still being typed is kept as an edit.
     */
    public void disableTextMode() {
        // Committed before hiding so typed text is not lost with the input.
        commitText();
        textInput.setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    public void showStickers() {
        stickerPanel.setVisibility(VISIBLE);
    }

    public void hideStickers() {
        stickerPanel.setVisibility(GONE);
    }

    public ArrayList<HistoryPath> getDrawnPaths() {
        return drawnPaths;
    }

    public ArrayList<TextPath> getWrittenPaths() {
        return writtenPaths;
    }

    public ArrayList<StickerPath> getStickerPaths() {
        return stickerPaths;
    }

    /**
     * True while no tool or drag takes the touches, so a fling may move the filter list.
     */
    public boolean isIdle() {
        // While visible, the text input and the sticker panel count as tools in use.
        return !drawing && dragged == null && textInput.getVisibility() != VISIBLE
                && stickerPanel.getVisibility() != VISIBLE;
    }

    public void undo() {
        // Does nothing when there are no edits; otherwise the newest edit leaves both its list and
        // the history.
        if (history.isEmpty()) return;
        remove(history.get(history.size() - 1));
    }

    public void reset() {
        drawnPaths.clear();
        writtenPaths.clear();
        stickerPaths.clear();
        history.clear();
        notifyUndoCount();
        invalidate();
    }

    private void commitText() {
        String text = textInput.getText().toString().trim();
        // Blank or whitespace-only input adds nothing and stays in the field.
        if (text.isEmpty()) return;
        addEdit(writtenPaths, new TextPath(text, textColor, 32 * density, bounds.width() / 2,
                bounds.height() / 2));
        // Cleared after adding, so the next commit does not add the same text again.
        textInput.setText("");
    }

    private <T> void addEdit(ArrayList<T> list, T edit) {
        list.add(edit);
        history.add(edit);
        notifyUndoCount();
        invalidate();
    }

    private void remove(Object edit) {
        // The edit is removed from every list because its type is not checked; lists that lack it
        // are unchanged. These classes compare by identity, so only this exact object is removed.
        drawnPaths.remove(edit);
        writtenPaths.remove(edit);
        stickerPaths.remove(edit);
        history.remove(edit);
        notifyUndoCount();
        invalidate();
    }

    private void notifyUndoCount() {
        if (undoListener != null) undoListener.onUndoCountChanged(history.size());
    }

    /**
     * The topmost text or sticker under the point, in preview coordinates.
     */
    private Object findItem(float x, float y) {
        // Texts are searched before stickers, each list from newest to oldest, matching
        // dispatchDraw, where text is painted last and newer items cover older ones.
        for (int i = writtenPaths.size() - 1; i >= 0; i--) {
            if (WrittenPathDrawable.getBounds(writtenPaths.get(i)).contains(x, y)) return writtenPaths.get(i);
        }
        for (int i = stickerPaths.size() - 1; i >= 0; i--) {
            if (stickerPaths.get(i).contains(x, y)) return stickerPaths.get(i);
        }
        return null;
    }

    private boolean isOverDeleteView(MotionEvent event) {
        int[] own = new int[2];
        int[] target = new int[2];
        getLocationOnScreen(own);
        deleteView.getLocationOnScreen(target);
        // Maps the point from this view's local coordinates to the delete view's through both
        // screen positions. With this view at (0, 200), the delete view at (500, 1700) and a touch
        // at (520, 1520), the result is (20, 20).
        float x = event.getX() + own[0] - target[0];
        float y = event.getY() + own[1] - target[1];
        return x >= 0 && y >= 0 && x <= deleteView.getWidth() && y <= deleteView.getHeight();
    }

    private void move(Object item, float dx, float dy) {
        // Anything that is not a TextPath is taken as a StickerPath, which holds because findItem
        // returns only these two types.
        if (item instanceof TextPath) {
            ((TextPath) item).x += dx;
            ((TextPath) item).y += dy;
        } else {
            ((StickerPath) item).x += dx;
            ((StickerPath) item).y += dy;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are moved into preview coordinates so they match the stored edits.
        float x = event.getX() - bounds.left;
        float y = event.getY() - bounds.top;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (drawing) {
                    currentPath = new HistoryPath(color, 6 * density);
                    currentPath.path.moveTo(x, y);
                    // Listed now so the stroke shows while being drawn, but it is not yet in
                    // history.
                    drawnPaths.add(currentPath);
                } else {
                    // Outside drawing mode, a down on text or a sticker starts a drag and hides
                    // the toolbar.
                    dragged = findItem(x, y);
                    if (dragged != null) panelListener.hideToolbar(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) currentPath.path.lineTo(x, y);
                else if (dragged != null) move(dragged, x - lastX, y - lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.path.lineTo(x, y);
                    // Removed and re-added through addEdit so it appears once in the list, enters
                    // history and updates the undo count.
                    drawnPaths.remove(currentPath);
                    addEdit(drawnPaths, currentPath);
                    currentPath = null;
                } else if (dragged != null) {
                    // Dropped on the delete view, the item is removed.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && isOverDeleteView(event)) remove(dragged);
                    // Cleared on cancel too; a cancelled drag leaves the item where it was moved.
                    dragged = null;
                    panelListener.showToolbar(this);
                }
                break;
        }
        // Stored after every event, the down included, so the first move's delta is measured from
        // the down point.
        lastX = x;
        lastY = y;
        invalidate();
        // Consuming every event, the down included, keeps the rest of each gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The same drawables render the edits into the saved image, in the same order.
        canvas.save();
        // Preview coordinates start at the bitmap's top left, and edits beyond its edges are
        // clipped.
        canvas.translate(bounds.left, bounds.top);
        canvas.clipRect(0, 0, bounds.width(), bounds.height());
        drawnDrawable.draw(canvas);
        stickerDrawable.draw(canvas);
        writtenDrawable.draw(canvas);
        canvas.restore();
        // Children are drawn last, so the text input and sticker panel sit above the edits.
        super.dispatchDraw(canvas);
    }
}
