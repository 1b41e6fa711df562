/*
 * Drives the image editor end to end under Robolectric with native graphics, so bitmaps hold real
 * pixels that can be read back. Each test starts from a project image written in setUp and reaches
 * the editor through the web editor's Open image menu item and its dialog. It then clicks buttons,
 * sends touch events and checks pixels, the editor's path lists and view visibility. A save is
 * judged by decoding the project file once the activity is finishing. PublishTest reuses the
 * static helpers write and waitFor.
 */
package com.raldanex.ovoweb.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.imageeditengine.ImageEditActivity;
import com.raldanex.ovoweb.imageeditengine.views.PhotoEditorView;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PurchaseActivity;
import com.raldanex.ovoweb.imageeditengine.ImageEditFragment;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

/** The image editor's jobs, on an image of the open project. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {
    /**
     * The project image under test, which doneSavesABmpImage points at a BMP file instead; saved
     * results are decoded from this path.
     */
    private File image;
    /**
     * Set by open(); turningTheDeviceWhileSavingKeepsTheEditorOpen replaces it with the recreated
     * instance.
     */
    private ImageEditActivity activity;
    /**
     * Kept so a test can recreate the editor, as on a device rotation.
     */
    private ActivityController<ImageEditActivity> controller;

    @Before
    public void setUp() throws Exception {
        // This is the same Work_Dir folder that open() hands to the web editor, so the image sits
        // inside the project that the editor opens.
        File project = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ovoweb_template/Work_Dir/");
        image = new File(project, "img/photo.png");
        // Every test starts from a solid 400 by 300 image of rgb(200, 40, 40); tests that need
        // other pixels overwrite it before open().
        writeImage(image, 400, 300, Color.rgb(200, 40, 40));
    }

    static void writeImage(File file, int width, int height, int color) throws Exception {
        // One colour fills both halves.
        writeImage(file, width, height, color, color);
    }

    /** A PNG whose left half has one colour and right half another. */
    static void writeImage(File file, int width, int height, int left, int right) throws Exception {
        // Creates the img folder on the first write, since the output stream cannot be opened in a
        // folder that does not exist.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the whole bitmap with the right colour first, then clips to x from 0 to width / 2
        // and paints the left colour over it. At width 400, columns 0 to 199 get the left colour
        // and columns 200 to 399 the right.
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact colours come back when the file is decoded.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // Writes the text as UTF-8, replacing any existing file.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds. Each round advances the main looper's clock by one second and
        // runs what became due, checks the condition, then sleeps 20 ms of real time so background
        // threads can progress. That allows 300 simulated seconds and a few real seconds before
        // the AssertionError. An exception thrown by the condition ends the wait at once.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Opens the project's image from the web editor's "Open image" item. */
    private void open() throws Exception {
        // The project folder is the parent of the img folder.
        File project = image.getParentFile().getParentFile();
        // The page refers to img/photo.png, and the first item of the dialog shown by the Open
        // image item is then clicked to reach the image editor.
        write(new File(project, "index.html"), "<img src=\"img/photo.png\">");
        WebEditorActivity web = Robolectric.buildActivity(WebEditorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebEditorActivity.class).putExtra("base_location_edit_activity", project.getPath() + "/")
                .putExtra("base_name_edit_activity", "site")).setup().get();
        shadowOf(web).clickMenuItem(R.id.action_open_image);
        // Runs the posted work so the dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // The image editor is built from the intent the web editor started, so it receives
        // whatever extras the web editor put on it.
        controller = Robolectric.buildActivity(ImageEditActivity.class, shadowOf(web).getNextStartedActivity()).setup();
        activity = controller.get();
        final ImageViewTouch view = activity.findViewById(R.id.image_iv);
        // Loading is asynchronous. The wait ends when the image is shown and the editor view has
        // three children; paidPurchaseRemovesTheWatermark expects two once the watermark is paid
        // for.
        waitFor(() -> view.getDrawable() != null && editor().getChildCount() == 3);
    }

    private PhotoEditorView editor() {
        return activity.findViewById(R.id.photo_editor_view);
    }

    private Bitmap shown() {
        // cropAndSave compares the returned object by identity to notice that a new preview is
        // shown.
        return ((FastBitmapDrawable) ((ImageViewTouch) activity.findViewById(R.id.image_iv)).getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0. The event goes straight to the
        // view's dispatchTouchEvent, so x and y are in that view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A stroke from (x, y) 60 pixels to the right, in the editor's view coordinates. */
    private void stroke(float x, float y) {
        // The MOVE at x + 30 lies midway along the stroke, which is where
        // paintDrawsStrokesInTheChosenColour reads its pixel.
        touch(editor(), MotionEvent.ACTION_DOWN, x, y);
        touch(editor(), MotionEvent.ACTION_MOVE, x + 30, y);
        touch(editor(), MotionEvent.ACTION_UP, x + 60, y);
    }

    private Bitmap render(View view) {
        // Draws the view at its laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private <T extends View> T child(Class<T> type) {
        // Matches the exact class, not subclasses, and returns the first such child.
        for (int i = 0; i < editor().getChildCount(); i++) {
            if (editor().getChildAt(i).getClass() == type) return type.cast(editor().getChildAt(i));
        }
        throw new AssertionError("no " + type);
    }

    /** The centre of the image on screen, in the editor's coordinates. */
    private float[] centre() {
        // getBitmapRect gives where the image is drawn, so touching its centre lands on the image
        // rather than on an empty margin.
        RectF rect = ((ImageViewTouch) activity.findViewById(R.id.image_iv)).getBitmapRect();
        return new float[]{rect.centerX(), rect.centerY()};
    }

    @Test
    public void opensTheImage() throws Exception {
        open();
        // Pixel (10, 10) still has the colour written in setUp.
        assertEquals(Color.rgb(200, 40, 40), shown().getPixel(10, 10));
        // This is the same child that payForTheWatermark clicks to start paying.
        assertEquals(View.VISIBLE, child(AppCompatImageView.class).getVisibility());
    }

    @Test
    public void filterListShowsPreviewsAndAppliesTheChosenFilter() throws Exception {
        open();
        final RecyclerView list = activity.findViewById(R.id.filter_list_rv);
        // Row 1 is used, and its preview must be drawn before it is clicked; its label is Black &
        // White.
        waitFor(() -> list.getChildCount() > 1
                && ((ImageView) list.getChildAt(1).findViewById(R.id.filter_iv)).getDrawable() != null);
        assertEquals("Black & White", ((TextView) list.getChildAt(1).findViewById(R.id.filter_name)).getText());
        list.getChildAt(1).performClick();
        // The original pixel has red 200 and green 40. Equal red and green, as in grey, shows that
        // the filter reached the shown image.
        waitFor(() -> Color.red(shown().getPixel(10, 10)) == Color.green(shown().getPixel(10, 10)));
    }

    @Test
    public void paintDrawsStrokesInTheChosenColour() throws Exception {
        open();
        activity.findViewById(R.id.paint_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_picker_view).getVisibility());
        // A touch at x 5, y 0 of the colour picker picks white, which becomes the paint colour.
        touch(activity.findViewById(R.id.color_picker_view), MotionEvent.ACTION_DOWN, 5, 0);
        assertEquals(Color.WHITE, editor().getColor());
        float[] c = centre();
        stroke(c[0], c[1]);
        // One DOWN, MOVE, UP sequence makes exactly one drawn path.
        assertEquals(1, editor().getDrawnPaths().size());
        // Renders the whole editor view, so the stroke is checked as drawn over the image at the
        // MOVE point.
        assertEquals(Color.WHITE, render(editor()).getPixel((int) c[0] + 30, (int) c[1]));
    }

    @Test
    public void textModeAddsTheTypedText() throws Exception {
        open();
        activity.findViewById(R.id.add_text_btn).performClick();
        // Text mode shows the editor's own EditText child.
        EditText input = child(EditText.class);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("Hello");
        // IME_ACTION_DONE commits the typed text as a written path.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Hello", editor().getWrittenPaths().get(0).text);
    }

    @Test
    public void stickerPanelAddsAStickerAndDraggingItToTheBinDeletesIt() throws Exception {
        open();
        activity.findViewById(R.id.stickers_btn).performClick();
        // The sticker panel is the editor's LinearLayout child, and clicking its first entry adds
        // a sticker.
        LinearLayout panel = child(LinearLayout.class);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.getChildAt(0).performClick();
        assertEquals(1, editor().getStickerPaths().size());

        View bin = activity.findViewById(R.id.delete_view);
        float[] c = centre();
        // A DOWN at the image centre grabs the new sticker and shows the delete bin.
        touch(editor(), MotionEvent.ACTION_DOWN, c[0], c[1]);
        assertEquals(View.VISIBLE, bin.getVisibility());
        // The bin's centre is taken from its layout bounds and used as editor coordinates for the
        // drag.
        float binX = bin.getLeft() + bin.getWidth() / 2f;
        float binY = bin.getTop() + bin.getHeight() / 2f;
        touch(editor(), MotionEvent.ACTION_MOVE, binX, binY);
        touch(editor(), MotionEvent.ACTION_UP, binX, binY);
        // Releasing over the bin removes the sticker and hides the bin again, as INVISIBLE rather
        // than GONE.
        assertTrue(editor().getStickerPaths().isEmpty());
        assertEquals(View.INVISIBLE, bin.getVisibility());
    }

    @Test
    public void undoIsEnabledOnlyWithSomethingToUndo() throws Exception {
        open();
        View undo = activity.findViewById(R.id.undo_btn);
        // There is nothing to undo right after opening, so the button starts disabled.
        assertFalse(undo.isEnabled());
        activity.findViewById(R.id.paint_btn).performClick();
        float[] c = centre();
        stroke(c[0], c[1]);
        // A second stroke 20 pixels lower gives two paths. One undo leaves one path, and the
        // second empties the list and disables the button.
        stroke(c[0], c[1] + 20);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals(1, editor().getDrawnPaths().size());
        undo.performClick();
        assertTrue(editor().getDrawnPaths().isEmpty());
        assertFalse(undo.isEnabled());
    }

    @Test
    public void galleryReplacesTheImage() throws Exception {
        // A solid blue image in the public Pictures folder, written before open(), is what the
        // picker's first item must give.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blue.png");
        writeImage(picture, 200, 200, Color.BLUE);
        open();
        activity.findViewById(R.id.paint_btn).performClick();
        float[] c = centre();
        // The stroke checks that replacing the image also clears what was drawn on the old one.
        stroke(c[0], c[1]);
        activity.findViewById(R.id.gallery_btn).performClick();
        // Gallery starts a picker for result. The test builds that picker from the same intent,
        // clicks its first item and hands the picker's result code and data back to the editor.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pick).setup().get();
        shadowOf(picker.getListView()).performItemClick(0);
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The new image loads asynchronously, so the wait ends once the shown pixel is blue.
        waitFor(() -> shown().getPixel(10, 10) == Color.BLUE);
        assertTrue(editor().getDrawnPaths().isEmpty());
    }

    /** Opens the crop screen, drags from its top left to the given shares of its width and height, and presses the buttons. */
    private void crop(float share, float down, int... buttons) throws Exception {
        // The crop view appears after the button press. Touches are sent only once it has a width,
        // because the drag end is a share of its size; share 0.5 and down 1 end the drag at the
        // middle of the bottom edge, selecting the left half.
        activity.findViewById(R.id.crop_btn).performClick();
        final View view = activity.findViewById(R.id.crop_view);
        waitFor(() -> view.getWidth() > 0);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() * share, view.getHeight() * down);
        for (int button : buttons) activity.findViewById(button).performClick();
    }

    /** Crops, waits for the new preview, presses Done and reads the saved image. */
    private Bitmap cropAndSave(float share, float down, int... buttons) throws Exception {
        // Holds the preview shown before cropping; the crop counts as applied once a different
        // bitmap object is shown.
        Bitmap before = shown();
        crop(share, down, buttons);
        waitFor(() -> shown() != before);
        activity.findViewById(R.id.done_btn).performClick();
        // The file is decoded only after the activity is finishing.
        waitFor(activity::isFinishing);
        return BitmapFactory.decodeFile(image.getPath());
    }

    @Test
    public void cropToTheLeftHalfSavesThatHalf() throws Exception {
        // Left half red, right half blue, so any right-half pixel in the result would show blue.
        writeImage(image, 400, 300, Color.rgb(200, 40, 40), Color.BLUE);
        open();
        Bitmap saved = cropAndSave(0.5f, 1, R.id.crop_done);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(Color.rgb(200, 40, 40), saved.getPixel(0, 0));
        // Column 199 is the last one of the left half (0 to 199 of 400), so red there shows the
        // cut fell exactly at the middle.
        assertEquals(Color.rgb(200, 40, 40), saved.getPixel(199, 0));
    }

    @Test
    public void cropToTheTopHalfSavesThatHalf() throws Exception {
        open();
        // Down 0.5 of the 300-pixel height leaves 150 rows at the full width of 400.
        Bitmap saved = cropAndSave(1, 0.5f, R.id.crop_done);
        assertEquals(400, saved.getWidth());
        assertEquals(150, saved.getHeight());
    }

    @Test
    public void cropTurnedAQuarterSavesTheTurnedImageWithItsWatermark() throws Exception {
        open();
        // With share 0 and crop_rotate pressed before crop_done, the saved image is turned a
        // quarter: 400 by 300 becomes 300 by 400.
        Bitmap saved = cropAndSave(0, 1, R.id.crop_rotate, R.id.crop_done);
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(Color.rgb(200, 40, 40), saved.getPixel(10, 10));
        // Five pixels in from the new bottom-right corner is not the image colour, so the
        // watermark follows the turned size.
        assertNotEquals(Color.rgb(200, 40, 40), saved.getPixel(295, 395));
    }

    @Test
    public void cropThenCancelKeepsTheImage() throws Exception {
        open();
        activity.findViewById(R.id.paint_btn).performClick();
        crop(0.5f, 1, R.id.crop_cancel);
        // Cancel also leaves paint mode: the colour picker is hidden and the crop view is removed
        // from the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.color_picker_view).getVisibility());
        assertNull(activity.findViewById(R.id.crop_view));
        // Done after cancel must save the untouched image.
        activity.findViewById(R.id.done_btn).performClick();
        assertSavedWithWatermark();
    }

    /** The saved project image: full size, the original colour, and the watermark in the bottom-right corner. */
    private void assertSavedWithWatermark() throws Exception {
        // A save counts as finished once the activity is finishing.
        waitFor(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(Color.rgb(200, 40, 40), saved.getPixel(10, 10));
        // Pixel (395, 295) is five pixels in from the bottom-right corner of 400 by 300, and
        // anything other than the image colour there is taken as the watermark.
        assertNotEquals(Color.rgb(200, 40, 40), saved.getPixel(395, 295));
    }

    @Test
    public void doneSavesTheEditedImageWithWatermarkIntoTheProject() throws Exception {
        open();
        activity.findViewById(R.id.done_btn).performClick();
        assertSavedWithWatermark();
    }

    /** Saves the shown preview's image through the editor's banded PNG writer, 64 rows a band. */
    private void saveInTiles() throws Exception {
        // saveInTiles is private on ImageEditFragment, so it is found by its four parameter types
        // and made accessible. invoke wraps anything it throws in InvocationTargetException.
        Method saveInTiles = ImageEditFragment.class.getDeclaredMethod("saveInTiles", String.class, int.class, int.class, int.class);
        saveInTiles.setAccessible(true);
        // The fragment is looked up in the activity's content container, and the width and height
        // come from the shown preview, so a cropped preview is saved at its cropped size.
        saveInTiles.invoke(activity.getSupportFragmentManager().findFragmentById(android.R.id.content),
                new File(activity.getFilesDir(), "tiles.png").getPath(), 64, shown().getWidth(), shown().getHeight());
    }

    @Test
    public void tiledPngSaveWritesTheSameImage() throws Exception {
        open();
        // Without edits, the banded save must give the same result as Done.
        saveInTiles();
        assertSavedWithWatermark();
    }

    @Test
    public void tiledPngSaveOfTheBottomHalfWritesThatHalf() throws Exception {
        // Blue top half and red bottom half (clipped from y 150 to 300), written straight over
        // setUp's image.
        Bitmap halves = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(halves);
        canvas.clipRect(0, 150, 400, 300);
        canvas.drawColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(image)) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open();
        Bitmap before = shown();
        activity.findViewById(R.id.crop_btn).performClick();
        final View view = activity.findViewById(R.id.crop_view);
        waitFor(() -> view.getWidth() > 0);
        // Dragging from the bottom-right corner up to (0, height / 2) selects the lower half, the
        // reverse direction of crop().
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth(), view.getHeight());
        touch(view, MotionEvent.ACTION_UP, 0, view.getHeight() / 2f);
        activity.findViewById(R.id.crop_done).performClick();
        waitFor(() -> shown() != before);
        // The lower half has 150 rows, so bands of 64 give 64, 64 and a last band of 22; row 140
        // lies in that short band.
        saveInTiles();
        waitFor(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        // Only the red half is kept: rows 10 and 140 are red, and (395, 145) near the new corner
        // holds the watermark.
        assertEquals(150, saved.getHeight());
        assertEquals(Color.rgb(200, 40, 40), saved.getPixel(10, 10));
        assertEquals(Color.rgb(200, 40, 40), saved.getPixel(10, 140));
        assertNotEquals(Color.rgb(200, 40, 40), saved.getPixel(395, 145));
    }

    @Test
    public void doneSavesABmpImage() throws Exception {
        // Replaces setUp's PNG with a BMP of the same size and colour at img/photo.bmp.
        image.delete();
        image = new File(image.getParentFile(), "photo.bmp");
        BufferedImage bmp = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) bmp.setRGB(x, y, Color.rgb(200, 40, 40));
        // Written with javax.imageio, since Bitmap.compress offers no BMP format.
        ImageIO.write(bmp, "bmp", image);
        open();
        activity.findViewById(R.id.done_btn).performClick();
        assertSavedWithWatermark();
    }

    @Test
    public void doneTwiceThenAFilterSavesTheImage() throws Exception {
        open();
        final RecyclerView list = activity.findViewById(R.id.filter_list_rv);
        // Waits for the filter rows so a filter can be clicked straight after the two Done
        // presses.
        waitFor(() -> list.getChildCount() > 1);
        activity.findViewById(R.id.done_btn).performClick();
        activity.findViewById(R.id.done_btn).performClick();
        // The filter is clicked after both Done presses with no wait in between, and the saved
        // file must still be full size and watermarked.
        list.getChildAt(1).performClick();
        assertSavedWithWatermark();
    }

    @Test
    public void turningTheDeviceWhileSavingKeepsTheEditorOpen() throws Exception {
        open();
        activity.findViewById(R.id.done_btn).performClick();
        // Recreating the activity while the save runs acts as a configuration change such as a
        // rotation, and later checks use the new instance.
        activity = controller.recreate().get();
        final File edits = new File(activity.getFilesDir(), "ovoweb_template/Edit_Dir");
        // The wait ends when the Edit_Dir folder holds exactly one non-empty file.
        waitFor(() -> edits.listFiles().length == 1 && edits.listFiles()[0].length() > 0);
        // Half a second of real time plus an idle lets background work, and anything it posts, run
        // before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    private void payForTheWatermark() {
        // Clicking the watermark view opens a dialog whose negative button starts the purchase.
        child(AppCompatImageView.class).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The purchase screen is built from a copy of the started intent, and its result code and
        // data go back to the editor as an activity result.
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, new Intent(purchase)).setup().get();
        shadowOf(activity).receiveResult(purchase, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    @Test
    public void watermarkPaymentGateStaysClosedUnpaid() throws Exception {
        open();
        payForTheWatermark();
        // No product was allowed, so the purchase does not pay, and the dialog's positive button
        // then ends in the no-rewards toast.
        child(AppCompatImageView.class).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "No Rewards for this location now, Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.done_btn).performClick();
        // The save still carries the watermark.
        assertSavedWithWatermark();
    }

    @Test
    public void paidPurchaseRemovesTheWatermark() throws Exception {
        open();
        // The edit_photo product is allowed before paying, so this purchase counts.
        PurchaseActivity.allowPurchase("com.raldanex.ovoweb.edit_photo");
        payForTheWatermark();
        // Paying removes one child, leaving two of the three that open() waited for.
        assertEquals(2, editor().getChildCount());
    }
}
