/*
 * Publishes a small two-file project from the web editor to a local folder, to an FTP or FTPS
 * server, and to GitHub Pages on a local server. Each test opens the publish dialog, selects a
 * target row, fills its tagged fields and presses OK, then goes through the payment dialog. A
 * purchase pays only when allowPurchase was called for the publish product first. Results come
 * from background work, so tests wait on the latest toast text. Servers a test starts are stopped
 * in tearDown, and the API property is cleared there.
 */
package com.raldanex.ovoweb.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.PurchaseActivity;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.billing.BillingHelper;
import com.raldanex.ovoweb.standin.GitHubServer;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Publishing from the web editor's publish item, behind the payment gate. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Compared exactly with what arrives at each target.
     */
    private static final String PAGE = "<html><body>Hi</body></html>";
    private File project;
    private File remote;
    private WebEditorActivity editor;
    private FtpServer ftp;
    private GitHubServer github;

    @Before
    public void setUp() throws Exception {
        // Same Work_Dir as ImageEditTest; the css subfolder checks that uploads keep the folder
        // layout.
        project = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ovoweb_template/Work_Dir");
        ImageEditTest.write(new File(project, "index.html"), PAGE);
        ImageEditTest.write(new File(project, "css/style.css"), "body{}");
        // Serves both as the local folder target and as the FTP user's home.
        remote = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote");
        remote.mkdirs();
        editor = Robolectric.buildActivity(WebEditorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebEditorActivity.class).putExtra("base_location_edit_activity", project.getPath() + "/")
                .putExtra("base_name_edit_activity", "site")).setup().get();
    }

    @After
    public void tearDown() {
        if (ftp != null) ftp.stop();
        if (github != null) github.stop();
        // Cleared so a later test does not reach a server that has already stopped.
        System.clearProperty("ovoweb.github.api");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the publish dialog from the editor's menu, chooses the target and types its fields (tag, text pairs). */
    private AlertDialog publish(int target, String... fields) {
        shadowOf(editor).clickMenuItem(R.id.action_publish);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Rows are read by position: 0 is the local folder, 1 is FTP and 2 is GitHub Pages.
        ListView list = dialog.findViewById(R.id.publish_list);
        list.getChildAt(target).findViewById(R.id.radio_button).performClick();
        // Runs posted work so the selected row is updated before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(target);
        for (int i = 0; i < fields.length; i += 2) {
            View field = row.findViewWithTag(fields[i]);
            // A Spinner field gets index 1 for "ftps" and 0 for anything else, and every other tag
            // is taken as an EditText. An odd count of strings runs past the end of the array.
            if (field instanceof Spinner) ((Spinner) field).setSelection(fields[i + 1].equals("ftps") ? 1 : 0);
            else ((EditText) field).setText(fields[i + 1]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returned so a caller can inspect the fields after OK.
        return dialog;
    }

    /** Pays on the payment dialog; the store stand-in answers and its answer goes back to the editor. */
    private void pay() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent purchase = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Built from a copy of the started intent, so the result is matched against the intent the
        // editor sent.
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, new Intent(purchase)).setup().get();
        shadowOf(editor).receiveResult(purchase, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    private static void waitForToast(String text) throws Exception {
        try {
            ImageEditTest.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Replaces the timeout message with the last toast seen, which shows what the app
            // reported instead.
            throw new AssertionError("latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void paidCopiesThePageToTheLocalFolder() throws Exception {
        File dest = new File(remote, "site");
        dest.mkdirs();
        PurchaseActivity.allowPurchase("com.raldanex.ovoweb.publish");
        // dest exists beforehand, and the page must arrive as dest/index.html.
        publish(0, "local_folder", dest.getPath());
        pay();
        waitForToast("Done");
        assertEquals(PAGE, read(new File(dest, "index.html")));
    }

    @Test
    public void unpaidShowsThePaymentDialogAndPublishesNothing() throws Exception {
        // No product is allowed here, so the first publish only opens the payment dialog.
        publish(0, "local_folder", remote.getPath());
        Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(payment.isShowing());
        pay();
        publish(0, "local_folder", remote.getPath());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second publish goes through the positive button and ends in the no-rewards toast
        // without copying anything.
        waitForToast("No Rewards for this location now, Please try again later");
        assertFalse(new File(remote, "index.html").exists());
    }

    private int startFtp(boolean ssl) throws Exception {
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Port 0 lets the listener take a free port, and the real port is read back after start.
        listener.setPort(0);
        if (ssl) {
            SslConfigurationFactory config = new SslConfigurationFactory();
            // The keystore path is relative to the working directory.
            config.setKeystoreFile(new File("stubs/standin-localhost.p12"));
            config.setKeystoreType("PKCS12");
            config.setKeystorePassword("standin");
            listener.setSslConfiguration(config.createSslConfiguration());
        }
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ovo");
        user.setPassword("secret");
        user.setHomeDirectory(remote.getPath());
        // With write permission and remote as home, the remote folder "/" maps to remote itself.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        server.getUserManager().save(user);
        ftp = server.createServer();
        ftp.start();
        return server.getListener("default").getPort();
    }

    private void uploadsByFtp(boolean ssl) throws Exception {
        int port = startFtp(ssl);
        PurchaseActivity.allowPurchase("com.raldanex.ovoweb.publish");
        // "ftps" selects index 1 of the protocol spinner, and the port is the one the server
        // bound.
        publish(1, "ftp_protocol", ssl ? "ftps" : "ftp", "ftp_host", "localhost", "ftp_port", String.valueOf(port),
                "ftp_username", "ovo", "ftp_password", "secret", "ftp_remote_folder", "/");
        pay();
        waitForToast("Upload Successful");
        assertEquals(PAGE, read(new File(remote, "index.html")));
        // The css file arriving under its subfolder shows that the folder layout is kept.
        assertEquals("body{}", read(new File(remote, "css/style.css")));
    }

    @Test
    public void uploadsTheProjectByFtp() throws Exception {
        uploadsByFtp(false);
    }

    @Test
    public void uploadsTheProjectByFtps() throws Exception {
        uploadsByFtp(true);
    }

    /** The server's answer to the login is the failure shown. */
    private void badCredentialsFail(boolean ssl) throws Exception {
        int port = startFtp(ssl);
        PurchaseActivity.allowPurchase("com.raldanex.ovoweb.publish");
        publish(1, "ftp_protocol", ssl ? "ftps" : "ftp", "ftp_host", "localhost", "ftp_port", String.valueOf(port),
                "ftp_username", "ovo", "ftp_password", "wrong", "ftp_remote_folder", "/");
        pay();
        // The toast carries the server's own 530 reply to the login.
        waitForToast("Failure : 530 Authentication failed.");
        assertFalse(new File(remote, "index.html").exists());
    }

    @Test
    public void ftpWithBadCredentialsFails() throws Exception {
        badCredentialsFail(false);
    }

    @Test
    public void ftpsWithBadCredentialsFails() throws Exception {
        badCredentialsFail(true);
    }

    private void githubPublish(String password) throws Exception {
        // A device with the Play Store but without Play services: the task offers to get them and goes on.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        githubPublishWithoutStore(password);
    }

    private void githubPublishWithoutStore(String password) throws Exception {
        github = new GitHubServer("ovo", "secret");
        // The API property is set to what start(0) returns.
        System.setProperty("ovoweb.github.api", github.start(0));
        PurchaseActivity.allowPurchase("com.raldanex.ovoweb.publish");
        publish(2, "github_username", "ovo", "github_folder", "site");
        // After the publish dialog, the latest dialog is the one that asks for the password.
        AlertDialog credentials = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) credentials.findViewById(R.id.edit_password)).setText(password);
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pay();
    }

    @Test
    public void githubPagesCreatesTheRepositoryPutsEachFileAndRemovesTheToken() throws Exception {
        githubPublish("secret");
        waitForToast("Upload Successful");
        // The repository is named from the user as ovo/ovo.github.io, and the files sit under the
        // typed folder "site".
        assertArrayEquals(PAGE.getBytes(StandardCharsets.UTF_8), github.file("ovo/ovo.github.io", "site/index.html"));
        assertArrayEquals("body{}".getBytes(StandardCharsets.UTF_8), github.file("ovo/ovo.github.io", "site/css/style.css"));
        // No token remains once publishing is done.
        assertEquals(0, github.tokenCount());
    }

    @Test
    public void githubWithBadCredentialsGivesTheCodesMessage() throws Exception {
        githubPublish("wrong");
        // The wrong password gives this message and no file.
        waitForToast("Failure: invalid username or password");
        assertNull(github.file("ovo/ovo.github.io", "site/index.html"));
    }

    @Test
    public void githubWithoutPlayServicesSaysSo() throws Exception {
        // Without the store package installed, publishing stops with the Play services message and
        // leaves no token behind.
        githubPublishWithoutStore("secret");
        waitForToast("Google Play Services not available");
        assertEquals(0, github.tokenCount());
    }

    @Test
    public void ftpWithABlankHostMarksTheFieldAndAsksNoPayment() throws Exception {
        // A blank host alone is typed, and OK is pressed.
        AlertDialog dialog = publish(1, "ftp_host", "");
        EditText host = ((ListView) dialog.findViewById(R.id.publish_list)).getChildAt(1).findViewWithTag("ftp_host");
        assertEquals("This field cannot be blank", host.getError());
        // The publish dialog is still the latest one, so no payment dialog was opened.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseOfAnotherProductDoesNotPay() {
        boolean[] paid = {false};
        // The callback only records whether a payment was reported.
        BillingHelper billing = new BillingHelper(editor, "consume", "com.raldanex.ovoweb.publish", productId -> paid[0] = true);
        billing.handleActivityResult(BillingHelper.REQUEST_PURCHASE, Activity.RESULT_OK, new Intent()
                .putExtra(BillingHelper.RESPONSE_CODE, 0)
                .putExtra(BillingHelper.INAPP_PURCHASE_DATA, "{\"productId\":\"com.raldanex.ovoweb.edit_photo\"}"));
        assertFalse(paid[0]);
    }
}
