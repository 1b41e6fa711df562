/*
 * Shows a photo editor screen. It displays a fit-to-view preview of an image file and lets the
 * user paint, add text and stickers on an overlay, pick a color and a filter, then writes a
 * full-resolution copy with those edits. loadImage reads the file two ways: a Glide-scaled preview
 * kept in bitmap, and a BitmapRegionDecoder with imageRect for full-size reads. On done, the full
 * image or the imageRect region is decoded, rotated and filtered, and drawEdits maps the overlay's
 * preview-space paths onto it before a background task saves it; when memory runs out, saveInTiles
 * streams a PNG band by band instead. A watermark is overlaid and burned in until a rewarded ad or
 * a purchase sets watermarkRemoved, and the host must implement EditorCallback and be an
 * ImageEditActivity.
 */
package com.raldanex.ovoweb.imageeditengine;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.billing.BillingHelper;
import com.raldanex.ovoweb.imageeditengine.adapter.FilterAdapter;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import com.raldanex.ovoweb.imageeditengine.filter.BitmapSaveTask;
import com.raldanex.ovoweb.imageeditengine.filter.FilterApplyTask;
import com.raldanex.ovoweb.imageeditengine.filter.FilterListTask;
import com.raldanex.ovoweb.imageeditengine.filter.PhotoProcessing;
import com.raldanex.ovoweb.imageeditengine.freedrawview.HistoryPath;
import com.raldanex.ovoweb.imageeditengine.freedrawview.UndoCountListener;
import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.DrawnPathDrawable;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.StickerPath;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.StickerPathDrawable;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.TextPath;
import com.raldanex.ovoweb.imageeditengine.pathdrawable.WrittenPathDrawable;
import com.raldanex.ovoweb.imageeditengine.utils.CircleDrawableFactory;
import com.raldanex.ovoweb.imageeditengine.utils.EditorTouchListener;
import com.raldanex.ovoweb.imageeditengine.utils.FilterProvider;
import com.raldanex.ovoweb.imageeditengine.utils.ResultCallback;
import com.raldanex.ovoweb.imageeditengine.views.PanelToggleListener;
import com.raldanex.ovoweb.imageeditengine.views.PhotoEditorView;
import com.raldanex.ovoweb.imageeditengine.views.VerticalSlideColorPicker;
import com.raldanex.ovoweb.util.DrawableUtils;
import com.raldanex.ovoweb.util.ToastUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.ui.MatisseActivity;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageEditFragment extends BaseEditorFragment implements View.OnClickListener,
        FilterAdapter.OnFilterSelectedListener, PanelToggleListener {
    ImageViewTouch imageView;
    AppCompatImageView cropButton;
    /**
     * Set by a granted ad reward or a completed purchase; once true, addWatermark returns at once
     * and drawEdits leaves the watermark out of saved images.
     */
    private boolean watermarkRemoved = false;
    AppCompatImageView watermarkView;
    AppCompatImageView undoButton;
    AppCompatImageView stickersButton;
    AppCompatImageView addTextButton;
    AppCompatImageView deleteButton;
    PhotoEditorView photoEditorView;
    AppCompatImageView paintButton;
    VerticalSlideColorPicker colorPicker;
    View toolbarLayout;
    RecyclerView filterList;
    View filterListLayout;
    TextView filterLabel;
    FloatingActionButton doneButton;
    AppCompatImageView galleryButton;
    /**
     * Currently selected tool: 0 none, 1 paint, 2 text, 3 stickers; changed through selectTool.
     */
    protected int toolMode;
    private EditorCallback callback;
    /**
     * The unfiltered, fit-to-view preview; filters are applied to copies of it. It is recycled
     * when replaced and set to null when a save starts.
     */
    private Bitmap bitmap;
    /**
     * Rotation in degrees as given to setTransform; it is applied to the full-size image on save,
     * and drawEdits uses it to tell whether the sides are swapped.
     */
    private float rotation;
    private BillingHelper purchaseHelper;
    private String imagePath;
    /**
     * Created by addWatermark and reused by drawEdits, so a watermark must have been added before
     * any save that still draws it.
     */
    private Drawable watermarkDrawable;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    private androidx.appcompat.app.AlertDialog progressDialog;
    /**
     * Measured height of the filter panel; translating the panel down by this amount hides it
     * below its resting place.
     */
    private int filterListHeight;
    /**
     * Last filter picked, or null; kept so a new preview and the final save get the same filter.
     */
    private ImageFilter filter;
    /**
     * Region of the file, in full-resolution pixels, that is saved; loadImage sets it to the whole
     * file and setImageRect can narrow it.
     */
    private Rect imageRect;
    /**
     * Full width of the file as reported by the region decoder; compared with imageRect to tell
     * whether a sub-region was chosen.
     */
    private int imageWidth;
    /**
     * Reads any rectangle of the full-resolution file, so a region or a single band can be decoded
     * without loading the whole image.
     */
    private BitmapRegionDecoder regionDecoder;

    /**
     * Stores the file path under the argument key that initViews reads back when the image view is
     * first laid out.
     */
    public static ImageEditFragment newInstance(String file) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_IMAGE_PATH", file);
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Paints the overlay edits and, while it is still present, the watermark onto a
     * full-resolution canvas. width and height are the preview size the edits were made against.
     * clipRect is the band being drawn by saveInTiles, or null when the canvas holds the whole
     * saved region.
     */
    private void drawEdits(Canvas canvas, Rect clipRect, int width, int height) {
        // New drawables are built from the editor's current path lists on each call, so every band
        // and the whole-image save get the same edits.
        WrittenPathDrawable writtenDrawable = new WrittenPathDrawable(getContext(), photoEditorView.getWrittenPaths());
        StickerPathDrawable stickerDrawable = new StickerPathDrawable(getContext(), photoEditorView.getStickerPaths());
        DrawnPathDrawable drawnDrawable = new DrawnPathDrawable(photoEditorView.getDrawnPaths());
        // Edits are stored in preview coordinates, but the canvas is full resolution. The scale is
        // the larger of the two ratios, so a 4000x3000 file previewed at 1000x750 gives 4.
        // A quarter turn swaps the saved image's sides, as it swapped the preview's.
        boolean across = Math.round(rotation / 90) % 2 != 0;
        int savedWidth = across ? imageRect.height() : imageRect.width();
        int savedHeight = across ? imageRect.width() : imageRect.height();
        float scale = Math.max(savedWidth / (float) width, savedHeight / (float) height);
        int xOffset = width / 2;
        int yOffset = height / 2;
        // Tracing the example: preview point (0,0) scales about (500,375) to (-1500,-1125), and
        // the translate by (2000-500, 1500-375) brings it to (0,0). The preview centre therefore
        // lands on the saved image's centre.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, xOffset, yOffset);
        matrix.postTranslate(savedWidth / 2 - xOffset, savedHeight / 2 - yOffset);
        canvas.setMatrix(matrix);
        // This translate is applied after setMatrix, so it is in preview units. A tile starting
        // 1000 rows below the region's top with scale 4 shifts the edits up by 250 preview pixels,
        // so each tile shows its own slice.
        if (clipRect != null) canvas.translate(0, -(clipRect.top - imageRect.top) / scale);

        // Layer order is paint strokes, then stickers, then text, so text sits on top.
        drawnDrawable.draw(canvas);
        stickerDrawable.draw(canvas);
        writtenDrawable.draw(canvas);

        // The matrix set above is still in effect, so these sizes and offsets are in preview
        // pixels and are scaled up like the edits. The watermark therefore lands at the
        // bottom-right of the saved image, a quarter of its width wide.
        if (!watermarkRemoved) {
            // width is an int, so width / 4 is already floored: a 1000-pixel preview gives 250,
            // and the height is 88 (87.5 rounded).
            int watermarkWidth = Math.round(width / 4);
            int watermarkHeight = Math.round(watermarkWidth * 0.35f);

            watermarkDrawable.setBounds(0, 0, watermarkWidth, watermarkHeight);
            canvas.translate(width - watermarkWidth, height - watermarkHeight);
            watermarkDrawable.draw(canvas);
        }
    }

    /**
     * Writes the edited image as a PNG one band of rows at a time, so the whole full-resolution
     * bitmap never has to be in memory.
     */
    private void saveInTiles(final String path, final int maxBandHeight, final int width, final int height) {
        try {
            // A region no taller than maxBandHeight is written as a single band.
            int bandHeight = imageRect.height() > maxBandHeight ? maxBandHeight : imageRect.height();
            // For a 1030-row region with maxBandHeight 50: bandHeight is 50, fullBands is 20 and
            // leftOver is 30, so the loop writes 20 full bands and then one 30-row band.
            final int fullBands = imageRect.height() / bandHeight;
            final int leftOver = imageRect.height() % bandHeight;
            int bandTop = imageRect.top;
            int bandBottom = imageRect.top + bandHeight;
            Rect src = new Rect();
            int row = 0;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = true;
            options.inDensity = imageRect.width();

            // 8 bits per channel with alpha, so each row is written as RGBA at the region's size.
            final PngWriter writer = new PngWriter(new File(path),
                    new ImageInfo(imageRect.width(), imageRect.height(), 8, true), true);
            // One line object, sized from the writer's image info, is refilled for every row.
            final ImageLineInt line = new ImageLineInt(writer.imgInfo);

            // The extra pass where i equals fullBands handles the rows left after the full bands.
            for (int i = 0; i <= fullBands; i++) {
                // The last partial band is measured back from the bottom, so it covers exactly the
                // leftOver rows. If the height divides evenly, nothing is left and the loop stops.
                if (i == fullBands) {
                    if (leftOver == 0) break;
                    src.set(imageRect.left, imageRect.bottom - leftOver, imageRect.right, imageRect.bottom);
                } else {
                    // Full bands advance by bandHeight from the region's top.
                    src.set(imageRect.left, bandTop, imageRect.right, bandBottom);
                    bandTop += bandHeight;
                    bandBottom += bandHeight;
                }
                /**
                 * Important to specify the scale of the bitmap loaded to avoid being influenced by the display density.
                 **/
                Bitmap piece = PhotoProcessing.makeMutable(regionDecoder.decodeRegion(src, options));
                // The band is drawn on directly; drawEdits uses src to shift the edits onto this
                // band's rows.
                Canvas canvas = new Canvas(piece);
                drawEdits(canvas, src, width, height);

                // In this path the filter is applied to each band after the edits have been drawn
                // on it.
                if (filter != null) {
                    piece = PhotoProcessing.applyFilter(piece, filter);
                }
                // One row buffer is reused for every row. row runs across all bands, so rows reach
                // the writer in strict top-to-bottom order.
                int[] pixels = new int[imageRect.width()];
                for (int y = 0; y < piece.getHeight(); y++) {
                    piece.getPixels(pixels, 0, imageRect.width(), 0, y, imageRect.width(), 1);
                    ImageLineHelper.setPixelsRGBA8(line, pixels);
                    writer.writeRow(line, row++);
                }
            }
            // end() finishes the PNG, and only after that is the saved path reported.
            writer.end();
            callback.onImageSaved(path);
        }
        catch (OutOfMemoryError o) {
            saveInTiles(path, maxBandHeight / 2, width, height);
        }
        catch (Exception e) {
            ToastUtils.show(getContext(), "Something went wrong, couldn't parse file");
        }
    }

    /**
     * Selecting puts a circle in the editor's current color behind the text button, turns text
     * mode on and returns early. Deselecting clears the background and falls through to turn text
     * mode off. setBackground needs API 16, so older versions use setBackgroundDrawable.
     */
    private void updateTextButtonState(boolean selected) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (selected) {
                addTextButton.setBackground(CircleDrawableFactory.create(getContext(), R.drawable.circle,
                        photoEditorView.getColor()));
                photoEditorView.enableTextMode();
                return;
            } else {
                addTextButton.setBackground(null);
            }
        } else {
            if (selected) {
                addTextButton.setBackgroundDrawable(CircleDrawableFactory.create(getContext(), R.drawable.circle,
                        photoEditorView.getColor()));
                photoEditorView.enableTextMode();
                return;
            } else {
                addTextButton.setBackgroundDrawable(null);
            }
        }
        photoEditorView.disableTextMode();
    }

    /**
     * Loads the same file two ways. Glide delivers a fit-centred preview the size of the image
     * view to setOriginalBitmap asynchronously, while the region decoder is opened here for
     * full-resolution reads. The view must already be laid out for its size to be known, which is
     * why initViews calls this from a layout listener.
     */
    private void loadImage(final String filePath) {
        imagePath = filePath;
        File image = new File(filePath);
        com.bumptech.glide.Glide.with(this).asBitmap()
                .load(filePath)
                .apply(new com.bumptech.glide.request.RequestOptions().signature(new com.bumptech.glide.signature.ObjectKey(image.lastModified())).fitCenter())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(imageView.getWidth(), imageView.getHeight()) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<?
                            super Bitmap> transition) {
                        setOriginalBitmap(resource);
                    }
                });
        // Failures while opening or decoding are swallowed, leaving regionDecoder, imageRect and
        // imageWidth with their earlier values.
        try {
            FileInputStream stream = new FileInputStream(filePath);
            try {
                regionDecoder = BitmapRegionDecoder.newInstance(stream, false);
            } catch (IOException unsupported) {
                // The region decoder reads JPEG, PNG, WebP and HEIF; a GIF or BMP is read through
                // a PNG copy, and a file that cannot be decoded at all stays unread.
                Bitmap whole = BitmapFactory.decodeFile(filePath);
                if (whole == null) throw unsupported;
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                whole.compress(Bitmap.CompressFormat.PNG, 100, png);
                regionDecoder = BitmapRegionDecoder.newInstance(png.toByteArray(), 0, png.size(), false);
            }
            // imageRect is reset to the whole file, replacing any region set earlier through
            // setImageRect.
            imageWidth = regionDecoder.getWidth();
            int imageHeight = regionDecoder.getHeight();
            imageRect = new Rect(0, 0, imageWidth, imageHeight);
            stream.close();
        }
        catch (IOException ignored) {
        }
    }

    /**
     * Displays a bitmap, then aligns the editor overlay with the rectangle the bitmap actually
     * occupies and re-places the watermark there. The post defers this until after layout, when
     * getBitmapRect reflects the new image.
     */
    private void showBitmap(final Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                RectF rect = imageView.getBitmapRect();
                photoEditorView.setBounds(rect);
                addWatermark(rect);
            }
        });
    }

    /**
     * Offers two ways to remove the watermark. GET REWARD shows the progress dialog and starts
     * loading a rewarded video; the listener set in onActivityCreated shows the video once loaded
     * and sets watermarkRemoved on reward. PAY creates a BillingHelper whose purchase callback
     * sets the flag and removes the on-screen watermark.
     */
    private void showPaymentDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(getActivity(), R.style.Publish_Dialog))
                .setTitle("Payment Method")
                .setMessage(R.string.remove_watermark_payment)
                .setPositiveButton("GET REWARD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressDialog.show();
                        rewardedAd.loadAd(getActivity().getString(R.string.reward_video_view_ad),
                                new com.google.android.gms.ads.AdRequest.Builder().build());
                    }
                })
                .setNegativeButton("PAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Kept in a field so onActivityResult can forward billing results to it
                        // and onDestroy can release it.
                        purchaseHelper = new BillingHelper(getActivity(), "consume",
                                "com.raldanex.ovoweb.edit_photo",
                                new BillingHelper.PurchaseListener() {
                                    @Override
                                    public void onPurchased(String productId) {
                                        watermarkRemoved = true;
                                        photoEditorView.removeView(watermarkView);
                                    }
                                });
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Same pattern as the text button: selecting tints the paint button with the current color and
     * enables drawing; deselecting clears it and disables drawing.
     */
    private void updatePaintButtonState(boolean selected) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (selected) {
                paintButton.setBackground(CircleDrawableFactory.create(getContext(), R.drawable.circle,
                        photoEditorView.getColor()));
                photoEditorView.enableDrawing();
                return;
            } else {
                paintButton.setBackground(null);
            }
        } else {
            if (selected) {
                paintButton.setBackgroundDrawable(CircleDrawableFactory.create(getContext(), R.drawable.circle,
                        photoEditorView.getColor()));
                photoEditorView.enableDrawing();
                return;
            } else {
                paintButton.setBackgroundDrawable(null);
            }
        }
        photoEditorView.disableDrawing();
    }

    /**
     * Same pattern for stickers: selecting tints the button and shows the sticker picker;
     * deselecting clears the tint and hides it.
     */
    private void updateStickersButtonState(boolean selected) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (selected) {
                stickersButton.setBackground(CircleDrawableFactory.create(getContext(), R.drawable.circle,
                        photoEditorView.getColor()));
                photoEditorView.showStickers();
                return;
            } else {
                stickersButton.setBackground(null);
            }
        } else {
            if (selected) {
                stickersButton.setBackgroundDrawable(CircleDrawableFactory.create(getContext(),
                        R.drawable.circle,
                        photoEditorView.getColor()));
                photoEditorView.showStickers();
                return;
            } else {
                stickersButton.setBackgroundDrawable(null);
            }
        }
        photoEditorView.hideStickers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_editor, container, false);
    }

    public void setTransform(float scale, float rotate, float x, float y) {
        // The rotation is kept so the save path can apply it to the full-size image. The preview
        // comes already turned, so the edits layer is not turned again.
        rotation = rotate;
        photoEditorView.setTransform(scale, 0, x, y);
    }

    /**
     * Billing results are forwarded first, whatever the request code. A picker result then
     * replaces the current image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseHelper != null)
            purchaseHelper.handleActivityResult(requestCode, resultCode, data);
        // 23 is the request code used when opening the gallery picker
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            // A copy of the selected paths; only the first is used, matching maxSelectable(1) in
            // the picker request.
            ArrayList<String> selectedPaths = new ArrayList<>(data.getStringArrayListExtra(
                    MatisseActivity.EXTRA_RESULT_SELECTION_PATH));
            if (selectedPaths.size() > 0) {
                // The editor's paths are cleared before the new file is loaded, so edits made on
                // the old preview are not laid over the new one.
                photoEditorView.reset();
                loadImage(selectedPaths.get(0));
            } else {
                ToastUtils.show(getContext(), "No image selected");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires the host to implement EditorCallback and throws a RuntimeException otherwise, so
     * callback is set for as long as the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditorCallback) {
            this.callback = (EditorCallback) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement " +
                    "OnFragmentInteractionListener");
        }
    }

    /**
     * Replaces the preview with a new source bitmap. It is compressed to PNG bytes on the calling
     * thread; then, on the image view's thread, Glide decodes those bytes fit-centred to the
     * view's size and passes the result to setOriginalBitmap, which reapplies any filter and
     * rebuilds the thumbnails.
     */
    public void updatePreview(final Bitmap source) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                com.bumptech.glide.Glide.with(ImageEditFragment.this)
                        .asBitmap()
                        .load(out.toByteArray())
                        .apply(new com.bumptech.glide.request.RequestOptions().fitCenter())
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(imageView.getWidth(), imageView.getHeight()) {
                            @Override
                            public void onResourceReady(Bitmap resource,
                                          com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                setOriginalBitmap(resource);
                                try {
                                    out.flush();
                                    out.close();
                                }
                                catch (Exception ignored) {
                                }
                            }
                        });
            }
        });
    }

    /**
     * Narrows the saved area to a region of the file in full-resolution pixels; the done button
     * then decodes only this region. A later loadImage resets it to the whole file.
     */
    public void setImageRect(Rect imageRect) {
        this.imageRect = imageRect;
    }

    /**
     * Places a tappable watermark over the bottom-right corner of the shown bitmap, a quarter of
     * its width wide and 0.35 of that tall. For bounds 1000 wide that is 250 by 87.5, laid out as
     * 250 by 88. Any earlier watermark view is removed first, so repeated calls from showBitmap
     * leave only one.
     */
    public void addWatermark(RectF bounds) {
        if (watermarkRemoved) return;
        photoEditorView.removeView(watermarkView);
        watermarkView = new AppCompatImageView(getContext());

        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentDialog();
            }
        });
        watermarkDrawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.sticker_logo, null);
        // Alpha 200 of 255 keeps the mark partly see-through, both on screen and in saved images,
        // since drawEdits uses this same drawable.
        watermarkDrawable.setAlpha(200);
        float width = (bounds.right - bounds.left) / 4;
        float height = width * 0.35f;
        float x = bounds.right - width;
        float y = bounds.bottom - height;

        watermarkView.setX(x);
        watermarkView.setY(y);

        watermarkView.setImageDrawable(watermarkDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(width), Math.round(height));
        watermarkView.setLayoutParams(params);
        photoEditorView.addView(watermarkView);
    }

    @Override
    public void onFilterSelected(final ImageFilter filter) {
        // Without a preview (none loaded yet, or cleared by a save) there is nothing to filter.
        if (bitmap == null) return;
        // Stored before the task runs, so a save started while the preview is still being filtered
        // still uses this filter.
        this.filter = filter;
        // The task filters a mutable copy, so bitmap stays the unfiltered preview and each new
        // filter starts from the original.
        new FilterApplyTask(new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap modifiedBitmap) {
                if (modifiedBitmap != null)
                    showBitmap(modifiedBitmap);
            }
        }, bitmap.copy(bitmap.getConfig(), true)).execute(filter);
    }

    /**
     * Closes the filter panel only when it is fully open (translation 0). It slides the panel down
     * by its own height and animates the image, overlay, label and done button back to normal
     * scale and opacity. Returns whether it closed the panel.
     */
    public boolean hideFilterList() {
        if (filterListLayout.getTranslationY() == 0) {
            ObjectAnimator.ofFloat(filterListLayout, "translationY",
                    filterListLayout.getHeight()).start();
            ObjectAnimator.ofFloat(imageView, "scaleX", 1).start();
            ObjectAnimator.ofFloat(imageView, "scaleY", 1).start();
            ObjectAnimator.ofFloat(photoEditorView, "scaleX", 1).start();
            ObjectAnimator.ofFloat(photoEditorView, "scaleY", 1).start();
            ObjectAnimator.ofFloat(filterLabel, "alpha", 1).start();
            ObjectAnimator.ofFloat(doneButton, "alpha", 1).start();
            return true;
        }
        return false;
    }

    /**
     * Installs a new unfiltered preview, recycling the previous one, and shows it, filtered first
     * when a filter is selected. It then renders a 320 by 240 fit-centred thumbnail through Glide
     * and has FilterListTask build the filter previews from it for the adapter.
     */
    public void setOriginalBitmap(final Bitmap originalBitmap) {
        if (bitmap != null) bitmap.recycle();
        bitmap = originalBitmap;
        if (filter != null)
            new FilterApplyTask(new ResultCallback<Bitmap>() {
                @Override
                public void onResult(Bitmap modifiedBitmap) {
                    if (modifiedBitmap != null)
                        showBitmap(modifiedBitmap);
                }
            }, originalBitmap.copy(originalBitmap.getConfig(), true)).execute(filter);
        else
            showBitmap(originalBitmap);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The preview goes through PNG bytes so Glide can decode a separate, smaller bitmap for
        // the thumbnails.
        originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(out.toByteArray())
                .apply(new com.bumptech.glide.request.RequestOptions().fitCenter())
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(320, 240) {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                  com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        new FilterListTask(new ResultCallback<ArrayList<ImageFilter>>() {
                            @Override
                            public void onResult(ArrayList<ImageFilter> listFilters) {
                                FilterAdapter adapter = (FilterAdapter) filterList.getAdapter();
                                // If no adapter is set, the generated filter list is dropped.
                                if (adapter != null) {
                                    adapter.setFilters(listFilters);
                                    adapter.refresh();
                                }
                            }
                        }, resource).execute();
                        try {
                            out.flush();
                            out.close();
                        }
                        catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Binds the views and wires the listeners. Loading waits for the image view's first layout,
     * since loadImage sizes the preview to that view. The filter panel's height is also measured
     * after layout; it is used to park the panel out of view and is handed to EditorTouchListener.
     * Without arguments or an activity, the method returns right after binding the views.
     */
    @Override
    protected void initViews(final View rootView) {
        imageView = rootView.findViewById(R.id.image_iv);
        cropButton = rootView.findViewById(R.id.crop_btn);
        undoButton = rootView.findViewById(R.id.undo_btn);
        stickersButton = rootView.findViewById(R.id.stickers_btn);
        addTextButton = rootView.findViewById(R.id.add_text_btn);
        deleteButton = rootView.findViewById(R.id.delete_view);
        photoEditorView = rootView.findViewById(R.id.photo_editor_view);
        paintButton = rootView.findViewById(R.id.paint_btn);
        colorPicker = rootView.findViewById(R.id.color_picker_view);
        toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        filterList = rootView.findViewById(R.id.filter_list_rv);
        filterListLayout = rootView.findViewById(R.id.filter_list_layout);
        filterLabel = rootView.findViewById(R.id.filter_label);
        doneButton = rootView.findViewById(R.id.done_btn);
        galleryButton = rootView.findViewById(R.id.gallery_btn);

        if (getArguments() == null || getActivity() == null) return;
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The path comes from the argument stored by newInstance.
                loadImage(getArguments().getString("EXTRA_IMAGE_PATH"));
            }
        });

        filterListLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                filterListHeight = filterListLayout.getHeight();
                // Hidden by shifting it down by its full height; hideFilterList and onClick slide
                // it back to this same offset.
                filterListLayout.setTranslationY(filterListHeight);
                photoEditorView.setOnTouchListener(new EditorTouchListener(filterListLayout,
                        filterListHeight, imageView, photoEditorView, filterLabel, doneButton));
            }
        });

        // Undo starts disabled and is enabled by the listener below whenever the undo count is
        // above zero.
        setViewEnabled(addTextButton, true);
        setViewEnabled(cropButton, true);
        setViewEnabled(stickersButton, true);
        setViewEnabled(paintButton, true);
        setViewEnabled(filterListLayout, true);
        setViewEnabled(undoButton, false);

        Drawable upArrow = DrawableUtils.getDrawable(getContext(), R.drawable.ic_arrow_up);
        filterLabel.setCompoundDrawablesWithIntrinsicBounds(null, upArrow, null, null);

        photoEditorView.init(imageView, deleteButton, this);
        photoEditorView.setPathRedoUndoCountChangeListener(new UndoCountListener() {
            @Override
            public void onUndoCountChanged(int count) {
                if (count > 0) setViewEnabled(undoButton, true);
                else setViewEnabled(undoButton, false);
            }

            @Override
            public void onRedoCountChanged(int count) {

            }
        });

        cropButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        rootView.findViewById(R.id.back_iv).setOnClickListener(this);
        // A color change tints whichever of the paint or text buttons is active and sets both the
        // stroke and the text color, so switching tools keeps the picked color.
        colorPicker.setOnColorChangeListener(new VerticalSlideColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                // tool mode 1 is paint, 2 is text
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    if (toolMode == 1) {
                        paintButton.setBackground(CircleDrawableFactory.create(getContext(),
                                R.drawable.circle, color));
                    } else if (toolMode == 2) {
                        addTextButton.setBackground(CircleDrawableFactory.create(getContext(),
                                R.drawable.circle, color));

                    }
                } else {
                    if (toolMode == 1) {
                        paintButton.setBackgroundDrawable(CircleDrawableFactory.create(getContext(), R.drawable
                                .circle, color));
                    } else if (toolMode == 2) {
                        addTextButton.setBackgroundDrawable(CircleDrawableFactory.create(getContext(), R
                                .drawable.circle, color));

                    }
                }
                photoEditorView.setColor(color);
                photoEditorView.setTextColor(color);
            }
        });
        // The editor starts with the picker's current selection instead of waiting for a change.
        photoEditorView.setColor(colorPicker.getSelectedColor());
        photoEditorView.setTextColor(colorPicker.getSelectedColor());

        // The adapter starts with the provider's filter list; setOriginalBitmap later replaces it
        // with previews built from the loaded image.
        FilterProvider provider = new FilterProvider();
        filterList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        FilterAdapter adapter = new FilterAdapter(provider.getFilters(), this);
        filterList.setAdapter(adapter);
    }

    /**
     * Hides the toolbar and fades in the delete target; showToolbar below reverses this.
     */
    @Override
    public void hideToolbar(View v) {
        toolbarLayout.setVisibility(View.INVISIBLE);
        EditorAnimUtils.animate(getContext(), deleteButton, R.anim.fade_in_medium, View.VISIBLE
                , null);
    }

    /**
     * Each state method is told whether its own tool was chosen, so one tool ends up selected for
     * 1 to 3 and none for 0. The color picker slides in only for paint and text.
     */
    protected void showToolPanel(int toolType) {
        // 1 = paint, 2 = text, 3 = stickers
        updateStickersButtonState(toolType == 3);
        updateTextButtonState(toolType == 2);
        updatePaintButtonState(toolType == 1);

        if (toolType == 1 || toolType == 2) {
            EditorAnimUtils.animate(getContext(), colorPicker, R.anim.slide_in_right, View.VISIBLE
                    , null);
        } else {
            EditorAnimUtils.animate(getContext(), colorPicker, R.anim.slide_out_right, View.INVISIBLE
                    , null);
        }

    }

    /**
     * Takes the rewarded ad from the host, which must be an ImageEditActivity, and wires its
     * events. A loaded ad sets OVOWebApp.adShowing and is shown. A start or a load failure
     * dismisses the progress dialog, closing clears the flag, and a granted reward sets
     * watermarkRemoved. The progress dialog cannot be cancelled, so it stays until one of those
     * events.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        rewardedAd = ((ImageEditActivity) getActivity()).getRewardedAd();
        progressDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setView(R.layout.progress_dialog).setCancelable(false).create();
        rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                OVOWebApp.adShowing = true;
                rewardedAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {
                progressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                OVOWebApp.adShowing = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                progressDialog.dismiss();
                ToastUtils.show(getContext(),
                        "No Rewards for this location now, Please try again later");
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
                // Saves from here on leave the watermark out, because drawEdits checks this flag.
                watermarkRemoved = true;
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void showToolbar(View v) {
        deleteButton.setVisibility(View.INVISIBLE);
        EditorAnimUtils.animate(getContext(), toolbarLayout, R.anim.fade_in_medium, View.VISIBLE,
                null);
    }

    protected void selectTool(int toolType) {
        // selecting the active tool again deselects it
        if (toolMode == toolType) toolType = 0;

        // Tapping paint while paint is active gives toolType 0, so all three buttons are cleared
        // and the picker slides out.
        showToolPanel(toolType);
        toolMode = toolType;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the callback set in onAttach(Context).
        callback = null;
    }

    @Override
    public void onDestroy() {
        // Releases the billing helper if the PAY option created one.
        if (purchaseHelper != null) purchaseHelper.release();
        super.onDestroy();
    }

    /**
     * Handles every button. Whatever was clicked, the tail then closes the filter panel and
     * restores the views' scale when a tool is active, or shows the filter label when none is.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.crop_btn) {
            // Hands the source path, the filter, the rotation and the editor's three path lists to
            // the host, then turns every tool off.
            callback.onSaveEdits(imagePath, filter, rotation, photoEditorView.getDrawnPaths(),
                    photoEditorView.getWrittenPaths(),photoEditorView.getStickerPaths());

            photoEditorView.disableDrawing();
            photoEditorView.hideStickers();
            photoEditorView.disableTextMode();

            selectTool(0);
            EditorAnimUtils.animate(getContext(), colorPicker, R.anim.slide_out_right, View.INVISIBLE,
                    null);
        } else if (id == R.id.stickers_btn) {
            selectTool(3);
        } else if (id == R.id.add_text_btn) {
            selectTool(2);
        } else if (id == R.id.paint_btn) {
            selectTool(1);
        } else if (id == R.id.back_iv) {
            getActivity().onBackPressed();
        } else if (id == R.id.undo_btn) {
            photoEditorView.undo();
        } else if (id == R.id.gallery_btn) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Opens a single-image picker with capture off; the result returns to onActivityResult
            // under request code 23, and the button's screen location is passed along with it.
            Matisse.from(this)
                    .choose(MimeType.ofImage(), false)
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true,
                            "com.raldanex.ovoweb.fileprovider"))
                    .gridExpectedSize(getActivity().getResources()
                            .getDimensionPixelSize(R.dimen.grid_expected_size))
                    .thumbnailScale(0.85f)
                    .capture(false)
                    .maxSelectable(1)
                    .forResult(23, location);
        } else if (id == R.id.done_btn) {
            // Output goes under app-private storage, named by the current time in milliseconds
            // with no extension.
            File outDir = new File(getContext().getFilesDir() + "/ovoweb_template/Edit_Dir/");
            if (!outDir.exists()) outDir.mkdirs();
            final String path = outDir.getAbsolutePath() + "/" + System.currentTimeMillis();
            // The preview size must be captured before the field is cleared, because drawEdits
            // needs it to map edits onto the full-size image. Without it (no preview loaded yet,
            // or a save already started) there is nothing to save.
            if (bitmap == null) return;
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            bitmap = null;
            try {
                Bitmap source;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // imageWidth is the full file width from loadImage. A narrower or shorter imageRect
                // means setImageRect picked a region, so only that region is decoded. Otherwise the
                // whole file is decoded as mutable so it can be drawn on.
                if (imageRect.width() != imageWidth || imageRect.height() != regionDecoder.getHeight()) {
                    options.inScaled = true;
                    options.inDensity = imageRect.width();
                    source = PhotoProcessing.makeMutable(regionDecoder.decodeRegion(imageRect, options));
                }
                else {
                    options.inMutable = true;
                    source = BitmapFactory.decodeFile(imagePath, options);
                }

                // Rotation is applied before the filter and the edits, so drawEdits sees a canvas
                // whose sides already match the turned preview.
                source = PhotoProcessing.rotate(source, Math.round(rotation));

                // With a filter, FilterApplyTask filters the source in the background and the
                // edits are drawn on its result; without one, they are drawn at once. In both
                // cases BitmapSaveTask writes the file, and the path goes to the host if it is
                // still attached.
                if (filter != null)
                    new FilterApplyTask(new ResultCallback<Bitmap>() {
                        @Override
                        public void onResult(Bitmap result) {
                            if (result != null) {
                                Canvas canvas = new Canvas(result);
                                drawEdits(canvas, null, width, height);
                                new BitmapSaveTask(result, path, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String res) {
                                        if (callback != null) callback.onImageSaved(res);
                                    }
                                }).execute();
                            }
                        }
                    }, source).execute(filter);
                else {
                    Canvas canvas = new Canvas(source);
                    drawEdits(canvas, null, width, height);
                    new BitmapSaveTask(source, path, new ResultCallback<String>() {
                        @Override
                        public void onResult(String res) {
                            if (callback != null) callback.onImageSaved(res);
                        }
                    }).execute();
                }
            }
            catch (OutOfMemoryError o) {
                // The tiled path never rotates, so a rotated image is refused instead. Otherwise
                // the save retries with 50-row bands, which saveInTiles halves again on repeated
                // failures.
                if (rotation != 0) {
                    ToastUtils.show(getContext(),
                            "Sorry unable to rotate HD Images, check for updates");
                    return;
                }
                saveInTiles(path, 50, width, height);
            }
        }

        // A non-zero toolMode means a tool is active, so the filter panel is sent down by its
        // measured height and the views return to scale 1; with no tool active, the label is shown
        // again.
        if (toolMode != 0) {
            filterLabel.setAlpha(0);
            ObjectAnimator.ofFloat(imageView, "scaleX", 1).start();
            ObjectAnimator.ofFloat(photoEditorView, "scaleX", 1).start();
            ObjectAnimator.ofFloat(imageView, "scaleY", 1).start();
            ObjectAnimator.ofFloat(photoEditorView, "scaleY", 1).start();
            ObjectAnimator.ofFloat(filterListLayout, "translationY", filterListHeight).start();
        } else {
            filterLabel.setAlpha(1);
        }
    }

    /**
     * Implemented by the host activity: onSaveEdits receives what the crop button collects, and
     * onImageSaved receives the path of each written file.
     */
    public interface EditorCallback {
        void onSaveEdits(String path, ImageFilter filter, float rotation,
                         ArrayList<HistoryPath> drawPaths,
                         ArrayList<TextPath> textPaths, ArrayList<StickerPath> stickerPaths);

        void onImageSaved(String path);
    }
}
