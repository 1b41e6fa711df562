/*
 * Drives IntroActivity, the launcher, through its import paths: opening a zip, opening an html
 * page with its local files, opening an .mht archive, and downloading a page from a local
 * HttpServer. Each path is checked by the files written to ovoweb_template/Work_Dir, or to the
 * chosen save folder for downloads, and by the WebEditorActivity intent the launcher starts.
 * Robolectric does not run started services by itself. So each test takes the service intent the
 * launcher started and builds the service from it, and a cancel is delivered as another start
 * command.
 */
package com.raldanex.ovoweb.launcher;

import static com.raldanex.ovoweb.launcher.Launcher.choose;
import static com.raldanex.ovoweb.launcher.Launcher.click;
import static com.raldanex.ovoweb.launcher.Launcher.idle;
import static com.raldanex.ovoweb.launcher.Launcher.launch;
import static com.raldanex.ovoweb.launcher.Launcher.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.services.HTMLResourceService;
import com.raldanex.ovoweb.services.SavePageService;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.raldanex.ovoweb.webpage.downloadAnim.DownloadAnimView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Opening .zip, .html and .mht files and downloading a web page, each started from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngineShadow.class)
public class ImportTest {
    /**
     * A page linking a stylesheet, a script and an image in subfolders, titled My Page. The a=b
     * text checks that the body survives unchanged.
     */
    static final String PAGE = "<html><head><title>My Page</title><link rel=\"stylesheet\" href=\"css/style.css\">"
            + "<script src=\"js/app.js\"></script></head><body><img src=\"img/logo.png\"><p>a=b</p></body></html>";
    /**
     * Arbitrary bytes, compared byte for byte to show binary files are copied intact.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};

    static File write(File file, byte[] data) throws Exception {
        // Creates missing parent folders, so nested paths like css/style.css can be written in one
        // call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Lays out PAGE as page.html, with its three resources at the paths it links to.
     */
    static File site(File dir) throws Exception {
        write(new File(dir, "page.html"), PAGE.getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "css/style.css"), "p{color:red}".getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "js/app.js"), "var a=1;".getBytes(StandardCharsets.UTF_8));
        write(new File(dir, "img/logo.png"), PNG);
        return dir;
    }

    static File workDir(IntroActivity activity) {
        return new File(activity.getFilesDir(), "ovoweb_template/Work_Dir");
    }

    /** The editor the launcher opened; its start closes the launcher's loading dialog. */
    static Intent openedEditor(IntroActivity activity) throws Exception {
        // Polls, with a limit of 10 passed to Launcher.waitFor, until the launcher has started an
        // activity, then takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor must be pointed at Work_Dir with a trailing slash, the form
        // WebEditorActivityTest passes.
        assertEquals(workDir(activity).getPath() + "/", editor.getStringExtra("base_location_edit_activity"));
        Robolectric.buildActivity(WebEditorActivity.class, editor).setup();
        // The idle lets the dialog's dismissal run before it is checked.
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return editor;
    }

    @Test
    public void zipTemplateIsUnzippedIntoTheWorkFolderAndOpened() throws Exception {
        // The zip holds index.html and css/style.css. Its file name without .zip becomes the
        // project name Shop.
        File zip = new File(Environment.getExternalStorageDirectory(), "Shop.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(PAGE.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("css/style.css"));
            out.write("p{}".getBytes(StandardCharsets.UTF_8));
        }
        IntroActivity activity = launch();
        // A leftover file in Work_Dir must be removed by the import, so a newly opened template is
        // never mixed with an earlier one.
        File stale = write(new File(workDir(activity), "old.html"), new byte[1]);

        click(activity, R.id.openTemplate);
        choose("Shop.zip");
        Intent editor = openedEditor(activity);
        assertEquals("Shop", editor.getStringExtra("base_name_edit_activity"));
        assertEquals(PAGE, read(new File(workDir(activity), "index.html")));
        assertEquals("p{}", read(new File(workDir(activity), "css/style.css")));
        assertFalse(stale.exists());
    }

    @Test
    public void htmlFileIsCopiedWithItsLocalResourcesAndOpened() throws Exception {
        site(new File(Environment.getExternalStorageDirectory(), "site"));
        IntroActivity activity = launch();
        click(activity, R.id.openTemplate);
        choose("site", "page.html");

        // Opening an html file starts HTMLResourceService, which does the copying.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(HTMLResourceService.class.getName(), service.getComponent().getClassName());
        // The service is built from the launcher's own intent and given one start command; the
        // idle delivers what it posts back.
        Robolectric.buildService(HTMLResourceService.class, service).create().startCommand(0, 1);
        idle(0);

        Intent editor = openedEditor(activity);
        // The project name is taken from the page's title element.
        assertEquals("My Page", editor.getStringExtra("base_name_edit_activity"));
        File work = workDir(activity);
        assertEquals(PAGE, read(new File(work, "index.html")));
        assertEquals("p{color:red}", read(new File(work, "css/style.css")));
        assertEquals("var a=1;", read(new File(work, "js/app.js")));
        // Each resource linked from PAGE lands at the same relative path under Work_Dir, and
        // index.html keeps the page text unchanged.
        assertArrayEquals(PNG, Files.readAllBytes(new File(work, "img/logo.png").toPath()));

        // A cancel that reaches a service with no page loaded stops it.
        Intent cancel = new Intent(activity, HTMLResourceService.class).putExtra("save_page_cancelled", true);
        // isStoppedBySelf shows the service called stopSelf itself.
        assertTrue(shadowOf(Robolectric.buildService(HTMLResourceService.class, cancel).create().startCommand(0, 1).get()).isStoppedBySelf());
    }

    @Test
    public void mhtArchiveIsWrittenOutWithLocalLinksAndOpened() throws Exception {
        // A two-part MHTML archive. The html part is quoted-printable: =3D stands for =, and the
        // soft line break =\r\n splits page.html across two lines. The image part is PNG in
        // base64. Both parts give their original address in Content-Location.
        String mht = "Subject: My Page\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/related; type=\"text/html\"; boundary=\"b\"\r\n\r\n"
                + "--b\r\nContent-Type: text/html; charset=utf-8\r\nContent-Transfer-Encoding: quoted-printable\r\n"
                + "Content-Location: http://site.test/shop/page.html\r\n\r\n"
                + "<html><body><img src=3D\"http://site.test/shop/img/logo.png\"><a href=3D\"http://site.test/shop/page.=\r\nhtml\">self</a></body></html>\r\n"
                + "--b\r\nContent-Type: image/png\r\nContent-Transfer-Encoding: base64\r\n"
                + "Content-Location: http://site.test/shop/img/logo.png\r\n\r\n"
                + Base64.getEncoder().encodeToString(PNG) + "\r\n--b--\r\n";
        // Every character of the archive is ASCII, so US-ASCII writes it unchanged.
        write(new File(Environment.getExternalStorageDirectory(), "page.mht"), mht.getBytes(StandardCharsets.US_ASCII));
        IntroActivity activity = launch();
        click(activity, R.id.more);
        click(activity, R.id.fab_sheet_archive);
        choose("page.mht");

        // The project name is the archive's file name without .mht, not its Subject header.
        assertEquals("page", openedEditor(activity).getStringExtra("base_name_edit_activity"));
        // The image link becomes the relative path shop/img/logo.png, built from its
        // Content-Location. The link to the page's own address becomes an empty href.
        assertEquals("<html><body><img src=\"shop/img/logo.png\"><a href=\"\">self</a></body></html>",
                read(new File(workDir(activity), "index.html")).trim());
        assertArrayEquals(PNG, Files.readAllBytes(new File(workDir(activity), "shop/img/logo.png").toPath()));
    }

    static DownloadAnimView downloadAnim(IntroActivity activity) {
        // The download animation is added directly to the window's decor view; null means it has
        // been removed.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof DownloadAnimView) {
                return (DownloadAnimView) decor.getChildAt(i);
            }
        }
        return null;
    }

    static View animChild(IntroActivity activity, int index) {
        // Children of the animation's first child: index 0 is the status label, and index 1 is the
        // button that closes or cancels.
        return ((ViewGroup) downloadAnim(activity).getChildAt(0)).getChildAt(index);
    }

    /** Fills the download dialog, checking its URL test on the way, and saves. */
    static ServiceController<SavePageService> download(IntroActivity activity, String url, File folder) {
        click(activity, R.id.more);
        click(activity, R.id.fab_sheet_download_url);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ((EditText) dialog.findViewById(R.id.webpage_url)).setText("no address");
        assertFalse(save.isEnabled());
        ((EditText) dialog.findViewById(R.id.webpage_url)).setText(url);
        ((EditText) dialog.findViewById(R.id.save_in)).setText(folder.getPath());
        // After this single switch click, the service intent carries javascript_mode true and
        // desktop_mode false, as checked below.
        dialog.findViewById(R.id.switch_layout).performClick();
        assertTrue(save.isEnabled());
        save.performClick();
        idle(0);

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(url, service.getStringExtra("page_url"));
        assertEquals(folder.getPath(), service.getStringExtra("page_path"));
        assertTrue(service.getBooleanExtra("javascript_mode", false));
        assertFalse(service.getBooleanExtra("desktop_mode", true));
        // Returns the controller so a later cancel can be delivered to the same service instance.
        return Robolectric.buildService(SavePageService.class, service).create().startCommand(0, 1);
    }

    /** Serves the files of served, home.html at the bare address; the caller starts it. */
    static HttpServer serve(File served) throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().getPath();
            // The root path maps to home.html; any other path maps to the file of that name under
            // served.
            File file = new File(served, uri.equals("/") ? "home.html" : uri);
            String path = file.getName();
            // The content type is chosen by extension, and any other file is sent as image/png.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html"
                    : path.endsWith(".css") ? "text/css" : path.endsWith(".js") ? "application/javascript" : "image/png");
            // For a missing file this read throws before any headers are sent, so the request gets
            // no successful reply; gone.png relies on that.
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return server;
    }

    @Test
    public void downloadWebpageSavesThePageReportsFailureAndCancels() throws Exception {
        File served = site(new File(Environment.getExternalStorageDirectory(), "served"));
        HttpServer server = serve(served);
        server.start();
        // The address carries no scheme, and the dialog accepts it as entered.
        String address = "127.0.0.1:" + server.getAddress().getPort();
        File folder = new File(Environment.getExternalStorageDirectory(), "saved");
        folder.mkdirs();
        try {
            IntroActivity activity = launch();
            download(activity, address + "/page.html", folder);
            TextView label = (TextView) animChild(activity, 0);
            waitFor(() -> "Page saved".equals(label.getText().toString()), 10);
            // The saved folder is named after the title My Page, with the space turned into an
            // underscore.
            File page = new File(folder, "My_Page");
            String html = read(new File(page, "index.html"));
            // Resources are regrouped by kind into stylesheets, images and scripts folders, and
            // the links are rewritten to match.
            assertTrue(html, html.contains("href=\"stylesheets/style.css\"") && html.contains("src=\"images/logo.png\"")
                    && html.contains("src=\"scripts/app.js\"") && html.contains("<p>a=b</p>"));
            assertEquals("p{color:red}", read(new File(page, "stylesheets/style.css")));
            assertArrayEquals(PNG, Files.readAllBytes(new File(page, "images/logo.png").toPath()));
            animChild(activity, 1).performClick();
            assertNull(downloadAnim(activity));
            // Drops the service intent the close button started, so the next download's intent is
            // the next one read.
            shadowOf(activity).getNextStartedService();

            // An address that does not answer.
            server.stop(0);
            // With the server stopped, the same address no longer answers. The service must report
            // Saving failed and stop itself.
            ServiceController<SavePageService> failing = download(activity, address + "/page.html", folder);
            idle(0);
            assertEquals("Saving failed", ((TextView) animChild(activity, 0)).getText().toString());
            assertTrue(shadowOf(failing.get()).isStoppedBySelf());
            animChild(activity, 1).performClick();

            // Cancel stops the service and drops its folder.
            shadowOf(activity).getNextStartedService();
            // The close button is pressed while this download is still running, so it sends an
            // intent with save_page_cancelled.
            ServiceController<SavePageService> cancelled = download(activity, "example.com", folder);
            animChild(activity, 1).performClick();
            Intent cancel = shadowOf(activity).getNextStartedService();
            assertTrue(cancel.getBooleanExtra("save_page_cancelled", false));
            // The cancel reaches the same service instance as a second start, with start id 2.
            cancelled.withIntent(cancel).startCommand(0, 2);
            assertTrue(shadowOf(cancelled.get()).isStoppedBySelf());
            // Only My_Page remains in the save folder, so the failed and the cancelled downloads
            // left no folder.
            assertEquals(1, folder.list().length);
        } finally {
            server.stop(0);
        }
    }

    /** A page at a bare address, a title of dots, a link with a query and an image that fails. */
    @Test
    public void downloadWebpageKeepsItsFolderLinksAndMissingResources() throws Exception {
        File served = new File(Environment.getExternalStorageDirectory(), "served");
        // home.html is what the bare address serves, and its title Home names the saved folder.
        write(new File(served, "home.html"), "<html><head><title>Home</title></head><body>home</body></html>".getBytes(StandardCharsets.UTF_8));
        // The title is two dots, the stylesheet link carries a query, and gone.png is never
        // written, so its request fails.
        write(new File(served, "dots.html"), ("<html><head><title>..</title><link href=\"style.css?v=1\" rel=\"stylesheet\"></head>"
                + "<body><img src=\"gone.png\">dots</body></html>").getBytes(StandardCharsets.UTF_8));
        write(new File(served, "style.css"), "p{}".getBytes(StandardCharsets.UTF_8));
        HttpServer server = serve(served);
        server.start();
        String address = "127.0.0.1:" + server.getAddress().getPort();
        File folder = new File(Environment.getExternalStorageDirectory(), "saved");
        folder.mkdirs();
        try {
            IntroActivity activity = launch();
            download(activity, address, folder);
            waitFor(() -> "Page saved".equals(((TextView) animChild(activity, 0)).getText().toString()), 10);
            assertTrue(read(new File(folder, "Home/index.html")).contains("home"));
            animChild(activity, 1).performClick();
            shadowOf(activity).getNextStartedService();

            download(activity, address + "/dots.html", folder);
            waitFor(() -> "Page saved".equals(((TextView) animChild(activity, 0)).getText().toString()), 10);
            // The two-dot title becomes the folder _.., which stays a child of the save folder.
            String html = read(new File(folder, "_../index.html"));
            // The link is rewritten to style.css without its query, and the missing image does not
            // stop the page from being saved.
            assertTrue(html, html.contains("href=\"stylesheets/style.css\"") && html.contains("dots"));
        } finally {
            server.stop(0);
        }
    }
}
