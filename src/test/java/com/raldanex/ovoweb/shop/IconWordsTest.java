/*
 * Visits four screens of the app in turn: the launcher, the shop, the web editor with its preview
 * page, and the image editor. Each window is drawn to a PNG under target and its view tree is
 * searched for icon controls. Every icon found goes into icons, and one whose drawing shows fewer
 * than eight brightness turns on every row also goes into blank. The single test then asserts the
 * total number of icons and that blank is empty. Both lists grow across all check calls, so the
 * expected total covers every screen the test visits.
 */
package com.raldanex.ovoweb.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.viewpager.widget.ViewPager;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.imageeditengine.ImageEditActivity;
import com.raldanex.ovoweb.imageeditengine.views.PhotoEditorView;
import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.launcher.Launcher;
import com.raldanex.ovoweb.settings.AppSettings;
import com.raldanex.ovoweb.standin.ShopServer;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher, the shop, the web editor and the image editor, each drawn to target/icons-NAME.png: every icon on a
 * control without text of its own shows a word on its placeholder art.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A common phone's width: the image editor's seven 48dp tools take 336dp.
@Config(qualifiers = "w360dp-h640dp")
public class IconWordsTest {
    /**
     * Every icon control found on any screen, named by screen plus resource entry name or window
     * position.
     */
    private final List<String> icons = new ArrayList<>();
    /**
     * The subset of icons whose drawn art shows no word.
     */
    private final List<String> blank = new ArrayList<>();

    @Test
    public void everyIconControlShowsAWord() throws Exception {
        IntroActivity intro = Launcher.launch();
        check(intro, "launcher");

        // The shop needs the server for its catalogue. It is stopped in finally so that a failure
        // here does not leave the port open and the base-URL property set.
        ShopServer server = ShopTest.startStandIn();
        try {
            intro.findViewById(R.id.more).performClick();
            ShopTest.idle();
            intro.findViewById(R.id.market).performClick();
            ShopTest.idle();
            // The market click only records a started intent; the shop activity is built from that
            // recorded intent by hand.
            Activity shop = Robolectric.buildActivity(ShoppingActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
            ShopTest.idle();
            // Runs ShoppingService so the catalogue cards exist when the shop is drawn.
            ShopTest.runStartedService();
            check(shop, "shop");
        } finally {
            ShopTest.stopStandIn(server);
        }

        // Three pages of code, turned to the second, show both page buttons.
        File project = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site");
        // The page refers to photo.png, which the image editor later opens. The 1200 paragraph
        // lines make the code long enough to need its page buttons.
        StringBuilder html = new StringBuilder("<img src=\"photo.png\">\n");
        for (int i = 0; i < 1200; i++) html.append("<p>line ").append(i).append(" of the long page text</p>\n");
        project.mkdirs();
        Files.write(new File(project, "index.html").toPath(), html.toString().getBytes());
        // A solid 400×300 red picture saved as photo.png gives the image editor something to open.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(new File(project, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppSettings.setSyntaxHighlight(RuntimeEnvironment.getApplication(), false);
        // The extras name the project folder, with a trailing slash, and the project name;
        // SavedProjectsTest opens the editor with the same keys.
        WebEditorActivity web = Robolectric.buildActivity(WebEditorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebEditorActivity.class).putExtra("base_location_edit_activity", project.getPath() + "/")
                .putExtra("base_name_edit_activity", "site")).setup().get();
        // Presses the first fragment's fabNext button, then allows one second of looper time
        // before the editor is drawn.
        web.getFragmentAt(0).getView().findViewById(R.id.fabNext).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        check(web, "editor");
        ((ViewPager) web.findViewById(R.id.editor_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        check(web, "editor-preview");

        // The open-image menu item shows a list dialog, and its first entry starts
        // ImageEditActivity, which is built here from the recorded intent.
        shadowOf(web).clickMenuItem(R.id.action_open_image);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Activity image = Robolectric.buildActivity(ImageEditActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        check(image, "image-editor");

        // The launcher's floating button; the shop's menu, three tabs, a card's share and cart buttons and its floating
        // button; the editor's two page buttons and device button; the image editor's seven tools and Done.
        assertEquals(icons.toString(), 19, icons.size());
        // Comparing the list's text means any wordless icons are named in the failure message.
        assertEquals("[]", blank.toString());
    }

    /** Draws the window to target/icons-NAME.png and checks each icon control in it. */
    private void check(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The window size is whatever Robolectric laid out for the w360dp-h640dp qualifiers; walk
        // skips icons that reach outside it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create
        // folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/icons-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The walk starts outside any control; clickability is then passed down the tree.
        walk(window, false, bitmap, name);
    }

    /**
     * Icons are images up to 48 pixels high in a clickable view. The toolbar's overflow button is the platform's art; the
     * picture being edited (photo, stickers, watermark) is content.
     */
    private void walk(View view, boolean inControl, Bitmap window, String name) {
        // Returning here skips the whole subtree, so children of these views are never counted
        // even when they are clickable.
        if (view.getVisibility() != View.VISIBLE || view instanceof ActionMenuView || view instanceof PhotoEditorView) return;
        // Once any ancestor is clickable, everything below counts as inside a control: an
        // ImageView in a clickable container qualifies even if it is not clickable itself.
        inControl |= view.isClickable();
        // Only ImageView drawables count as art; backgrounds are never looked at.
        Drawable art = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        int[] at = new int[2];
        // The height limit applies to the drawable's intrinsic pixels, not to the view: a 24-pixel
        // icon in a 48dp button passes, a 400-pixel photo does not, and a drawable with no
        // intrinsic size (height 0 or -1) is skipped.
        view.getLocationInWindow(at);
        // Pages beside the shown one and cards further down lie outside the window.
        if (inControl && art != null && art.getIntrinsicHeight() > 0 && art.getIntrinsicHeight() <= 48 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight()) {
            // A view without an id is named by its window position, for example "shop icon at
            // 12,40".
            String icon = name + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "icon at " + at[0] + "," + at[1]);
            icons.add(icon);
            // Only the area inside the padding is scanned, so the control's own background around
            // the icon does not add turns.
            if (turns(window, at[0] + view.getPaddingLeft(), at[1] + view.getPaddingTop(), view.getWidth() - view.getPaddingLeft()
                    - view.getPaddingRight(), view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) < 8) {
                blank.add(icon);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), inControl, window, name);
            }
        }
    }

    /** The most turns between lighter and darker along one row of the drawn area: a plain shape has one to three, a word many. */
    private static int turns(Bitmap window, int left, int top, int width, int height) {
        int most = 0;
        for (int y = top; y < top + height; y++) {
            // Each row starts with no direction and its leftmost pixel as the reference peak.
            int turns = 0, direction = 0, peak = light(window.getPixel(left, y));
            for (int x = left; x < left + width; x++) {
                int l = light(window.getPixel(x, y));
                // While the light keeps moving in the current direction, the peak follows it, so a
                // slow fade never counts as a turn.
                if (direction != 0 && (l - peak) * direction > 0) {
                    peak = l;
                } else if (Math.abs(l - peak) >= 48) {
                    // The first swing, or a swing back.
                    if (direction != 0) turns++;
                    // Example on a row lit 200, 200, 100, 100, 200: at 100 the drop of 100 is at
                    // least 48 and sets the direction down without a turn; at the last 200 the
                    // rise of 100 reverses it and counts one turn.
                    direction = l > peak ? 1 : -1;
                    peak = l;
                }
            }
            // The busiest row decides, so a word shows even if most rows through the icon are
            // plain.
            most = Math.max(most, turns);
        }
        return most;
    }

    private static int light(int colour) {
        // Weights red 0.3, green 0.6 and blue 0.1 with integer division; pure red 255 gives 765 /
        // 10 = 76.
        return (Color.red(colour) * 3 + Color.green(colour) * 6 + Color.blue(colour)) / 10;
    }
}
