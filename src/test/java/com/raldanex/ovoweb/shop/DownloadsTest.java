/*
 * Drives the shop's download flow under Robolectric. Each test starts the local ShopServer, opens
 * the shop, presses the first card's download button to reach a CheckOutView, and then calls the
 * web view's download listener or long-presses an image. The save dialog that appears is inspected
 * and confirmed. The DownloadService the app asked for is then run by hand and polled through its
 * notification until it shows a final state. The looper advancing and view search come from
 * ShopTest's static helpers, so setUp must call startStandIn before opening the activity, and
 * tearDown clears the base-URL property again.
 */
package com.raldanex.ovoweb.shop;

import static com.raldanex.ovoweb.shop.ShopTest.find;
import static com.raldanex.ovoweb.shop.ShopTest.idle;
import static com.raldanex.ovoweb.shop.ShopTest.open;
import static com.raldanex.ovoweb.shop.ShopTest.runStartedService;
import static com.raldanex.ovoweb.shop.ShopTest.startStandIn;
import static com.raldanex.ovoweb.shop.ShopTest.stopStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.download.FileDownloader;
import com.raldanex.ovoweb.services.DownloadService;
import com.raldanex.ovoweb.standin.ShopServer;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.goods.CheckOutView;
import com.raldanex.ovoweb.util.ShopHost;
import com.raldanex.ovoweb.widgets.VideoPlayerView;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Downloads from the checkout view, served by the shop stand-in started here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DownloadsTest {

    /**
     * Started anew in setUp and stopped in tearDown; while it runs, ShopHost.PROPERTY holds its
     * address.
     */
    private ShopServer server;
    private Context context;
    private ShoppingActivity activity;
    /**
     * The checkout page reached in setUp. Every helper looks up the WebView inside it, so setUp
     * fails early if it is missing.
     */
    private CheckOutView checkout;

    @Before
    public void setUp() throws Exception {
        server = startStandIn();
        context = RuntimeEnvironment.getApplication();
        // Robolectric's external storage folder may not exist yet. The save dialog proposes it as
        // the default folder and downloads are written into it, so it is created up front.
        Environment.getExternalStorageDirectory().mkdirs();

        // The launcher's shop, its free template's DOWNLOAD button, the template page in the checkout view.
        activity = open().get();
        // Opening the shop only requests ShoppingService. Running it here fills the catalogue that
        // the next lines take the first card from.
        runStartedService();
        RecyclerView list = activity.findViewById(R.id.goods_recyclerview);
        // The list's first child wraps the card, and the card is its first child. Child 5 of the
        // card holds the button row and child 1 of that row is the download button, so a change to
        // the card layout moves these indexes.
        ViewGroup card = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        ((ViewGroup) card.getChildAt(5)).getChildAt(1).performClick();
        // The click loads the template page in a CheckOutView on the pager; idling lets that
        // happen before find searches the pager for it.
        idle();
        checkout = find(activity.findViewById(R.id.pager), CheckOutView.class);
        assertNotNull("no checkout view", checkout);
    }

    @After
    public void tearDown() {
        // Clears ShopHost.PROPERTY so nothing run afterwards reaches a stopped server through it.
        stopStandIn(server);
    }



    /** Follows the page's download link the way the web view does: through its download listener. */
    private AlertDialog clickDownloadLink(String mime, long length, String link) throws Exception {
        WebView web = checkout.findViewById(R.id.check_out_browser);
        // Robolectric's WebView renders nothing and cannot be asked for its links, so the page it
        // last loaded is fetched again straight from the server.
        String page = IOUtils.toString(new URL(shadowOf(web).getLastLoadedUrl()), "UTF-8");
        // Only the first href is used; the assertion fails if the page has no link at all.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(href.find());
        // The server base from the system property is put in front of the path. A non-null link
        // replaces the page's href, which lets a test aim at an address the page does not contain.
        String url = System.getProperty(ShopHost.PROPERTY) + (link != null ? link : href.group(1));
        DownloadListener listener = shadowOf(web).getDownloadListener();
        // The mime type and length go to the dialog as given: videoShowsThePreviewAndPlays passes
        // 2048 and expects the size line to read 2.0 kB. The content disposition names
        // landing.zip, the name the zip test expects in the dialog.
        listener.onDownloadStart(url, "agent", "attachment; filename=\"landing.zip\"", mime, length);
        idle();
        // The cast fails if the newest dialog is not the androidx AlertDialog, for example when no
        // save dialog opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms the save dialog and runs the DownloadService the app started. It then polls up to
     * 100 rounds of 50 ms, about five seconds, until the single notification shows an info line,
     * and returns that notification.
     */
    private Notification runDownload(AlertDialog dialog) throws Exception {
        // The positive button only starts the service; nothing is fetched until the service is
        // built and given its start command below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) hands over the recorded intent with start id 1. The loop below sleeps
        // as well as idling, which gives work outside the main looper time to finish.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            idle();
            // The notification ends in a complete or failed state, which sets its info line.
            if (shadowOf(manager).getAllNotifications().size() == 1
                    && !info(shadowOf(manager).getAllNotifications().get(0)).isEmpty()) {
                break;
            }
        }
        // Whether the download succeeded or failed, the service must have dropped its name from
        // activeNames by now.
        assertFalse(DownloadService.activeNames.contains(started.getStringExtra("name")));
        // If the loop ran out with no notification, get(0) throws and the test fails here.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private String info(Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so the R.id.info
        // text can be read. An empty text means neither the complete nor the failed state has been
        // reached.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(R.id.info)).getText().toString();
    }

    /**
     * Checks the dialog's defaults: the name comes from the content disposition, the folder is the
     * storage root, and a zip gets no video box. Then a blank name must disable saving, the folder
     * chooser must change the target, and the saved file must be as long as the served zip.
     */
    @Test
    public void saveDialogDownloadsToTheChosenFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Templates");
        folder.mkdirs();
        AlertDialog dialog = clickDownloadLink("application/zip", 0, null);
        EditText name = dialog.findViewById(R.id.file_name);
        EditText saveIn = dialog.findViewById(R.id.save_in);
        assertEquals("landing.zip", name.getText().toString());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), saveIn.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_video_box).getVisibility());

        // A single space counts as no name: the positive button turns off, and typing the name
        // back turns it on again.
        name.setText(" ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("landing.zip");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        saveIn.performClick();
        idle();
        // The folder chooser is a platform android.app.AlertDialog, unlike the androidx save
        // dialog, so it is cast to the other type.
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = chooser.findViewById(android.R.id.list);
        // The list items are File objects, and the one equal to the Templates folder is clicked.
        // If none matches, nothing is clicked and the folder assertion below fails.
        for (int i = 0; i < entries.getCount(); i++) {
            if (folder.equals(entries.getItemAtPosition(i))) {
                entries.performItemClick(null, i, i);
            }
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(folder.getAbsolutePath(), saveIn.getText().toString());

        // The expected path joins the chosen folder with the unchanged file name.
        File saved = new File(folder, "landing.zip");
        Notification notification = runDownload(dialog);
        assertEquals("Download complete", info(notification));
        // Only lengths are compared: the served file is fetched again and its size must match the
        // saved copy.
        assertEquals(IOUtils.toByteArray(new URL(System.getProperty(ShopHost.PROPERTY) + "/download/51434.zip")).length,
                saved.length());
    }

    /**
     * An address the server answers with an error must end in the failed notification state, and
     * no file may be left under the default name in the storage root.
     */
    @Test
    public void serverErrorEndsInTheFailedState() throws Exception {
        AlertDialog dialog = clickDownloadLink("application/zip", 0, "/download/99999.zip");
        Notification notification = runDownload(dialog);
        assertEquals("Download failed", info(notification));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "landing.zip").exists());
    }

    /**
     * A video MIME type shows the size line and the preview box. Pressing play closes the save
     * dialog and opens a player dialog whose VideoPlayerView plays the download address.
     */
    @Test
    public void videoShowsThePreviewAndPlays() throws Exception {
        AlertDialog dialog = clickDownloadLink("video/mp4", 2048, null);
        // The size line comes from the length given to onDownloadStart, not from the served file.
        assertEquals("2.0 kB", ((TextView) dialog.findViewById(R.id.dialog_file_size)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_video_box).getVisibility());
        dialog.findViewById(R.id.dialog_video_play_icon).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // The player dialog's content root holds the VideoPlayerView as its first child.
        VideoPlayerView video = (VideoPlayerView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/download/51434.zip"));
    }

    /** Long-presses the image at the address in the checkout view, chooses its save item and waits for the save dialog. */
    private AlertDialog longPressSave(String image) throws Exception {
        WebView web = checkout.findViewById(R.id.check_out_browser);
        // WebView.HitTestResult has no public constructor or type setter, so it is built and typed
        // as an image through reflection; the shadow WebView then reports it as the long-press
        // target.
        WebView.HitTestResult hit = org.robolectric.util.ReflectionHelpers.callConstructor(WebView.HitTestResult.class);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(hit, "setType",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, WebView.HitTestResult.IMAGE_TYPE));
        shadowOf(web).setHitTestResult(hit);
        // With an image hit set, opening this address brings up a menu dialog; the assertions
        // below expect it to have two items, and item 1 leads to the save dialog.
        checkout.openUrl(image);
        idle();
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(2, menu.getCount());
        menu.performItemClick(null, 1, 1);
        return awaitSaveDialog();
    }

    /**
     * Polls up to 100 rounds of 50 ms until the newest dialog is an androidx AlertDialog that
     * contains R.id.file_name. That tells the save dialog apart from the menu or other dialogs
     * shown before it, which may still be the latest while it is being prepared.
     */
    private static AlertDialog awaitSaveDialog() throws Exception {
        AlertDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().findViewById(R.id.file_name) != null) {
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull("no save dialog", dialog);
        return dialog;
    }

    /**
     * The file name comes from the last path segment of the address. The size line shows the byte
     * count of the served file with a B suffix.
     */
    @Test
    public void longPressOnAnImageSavesIt() throws Exception {
        String image = System.getProperty(ShopHost.PROPERTY) + "/download/51434.zip";
        AlertDialog dialog = longPressSave(image);
        assertEquals("51434.zip", ((EditText) dialog.findViewById(R.id.file_name)).getText().toString());
        // The image is downloaded once more only to learn its length for the expected text.
        long size = IOUtils.toByteArray(new URL(image)).length;
        assertEquals(size + " B", ((TextView) dialog.findViewById(R.id.dialog_file_size)).getText().toString());
    }

    @Test
    public void longPressOnAStreamedImageSavesItWithoutASize() throws Exception {
        // Port 0 lets the system pick a free local port, which is read back below to build the
        // address.
        HttpServer streamed = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        streamed.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // no length: the body goes in chunks
            exchange.getResponseBody().write(new byte[2048]);
            exchange.close();
        });
        streamed.start();
        try {
            // With no Content-Length sent, the dialog cannot know the size and must leave the size
            // line empty, while still naming the file from the path.
            AlertDialog dialog = longPressSave("http://localhost:" + streamed.getAddress().getPort() + "/photo.png");
            assertEquals("photo.png", ((EditText) dialog.findViewById(R.id.file_name)).getText().toString());
            assertEquals("", ((TextView) dialog.findViewById(R.id.dialog_file_size)).getText().toString());
        } finally {
            // Running in finally stops the server even when an assertion fails; stop(0) does not
            // wait for open exchanges.
            streamed.stop(0);
        }
    }

    @Test
    public void saveCallbackWaitsForTheSaveButton() throws Exception {
        // A one-element array lets the lambda set a flag that the test can read afterwards.
        boolean[] saved = {false};
        // FileDownloader opens the save dialog itself, and the callback must stay uncalled until
        // the positive button is pressed.
        new FileDownloader(activity, checkout).startDownload(System.getProperty(ShopHost.PROPERTY) + "/download/51434.zip",
                "51434.zip", () -> saved[0] = true);
        AlertDialog dialog = awaitSaveDialog();
        assertFalse(saved[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(saved[0]);
    }

    /**
     * Counts live threads whose names start with Timer-, the names java.util.Timer gives its
     * threads by default.
     */
    private static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) count++;
        }
        return count;
    }

    @Test
    public void destroyedServiceEndsItsIdleTimer() throws Exception {
        // Other code in the same JVM may leave timer threads running, so a baseline is taken
        // first. After destroy the count must return to it.
        int before = timerThreads();
        Robolectric.buildService(DownloadService.class).create().destroy();
        // Waits up to 100 rounds of 10 ms, because a cancelled timer's thread ends on its own
        // schedule rather than at once.
        for (int i = 0; i < 100 && timerThreads() > before; i++) Thread.sleep(10);
        assertEquals(before, timerThreads());
    }
}
