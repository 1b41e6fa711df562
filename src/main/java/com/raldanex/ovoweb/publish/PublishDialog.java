/*
 * Shows a publish dialog whose list lets the user pick a target held in PublishConfig. On PUBLISH
 * it runs one of three jobs: copying the edited file into a local folder, uploading the local
 * folder over FTP or FTPS, or pushing that folder to a username.github.io repository through the
 * GitHub REST API. Every job is gated by the shared paid flag, which a rewarded video or a billing
 * purchase sets to true and a successful job sets back to false, so one unlock pays for one
 * publish. Jobs run off the main thread, in two AsyncTask subclasses and a plain thread, and
 * report back on the UI thread with a toast, closing the publish dialog when they succeed. The
 * host activity has to forward onActivityResult here so that the billing flow can finish.
 */
package com.raldanex.ovoweb.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.raldanex.ovoweb.OVOWebApp;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.billing.BillingHelper;
import com.raldanex.ovoweb.publish.adapter.PublishTargetAdapter;
import com.raldanex.ovoweb.util.TemplateFiles;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.widgets.CanaroTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for Publish Functions: Saving, Github-publish, ftps/ftp-publish.
 */
public class PublishDialog {

    /**
     * saveToLocalFolder copies this file into the configured local folder under fileName.
     */
    private File sourceFile;
    private AppCompatActivity activity;
    private String fileName;
    private AlertDialog publishDialog;
    /**
     * Spinner shown while a rewarded ad loads; only the ad listener closes it, when the video
     * starts or the load fails. Both tasks declare their own progressDialog field that hides this
     * one inside them.
     */
    private AlertDialog progressDialog;
    private PublishConfig config;
    private RewardedVideoAd rewardedAd;
    /**
     * One-shot unlock. It is set to true by onRewarded or onPurchased and set back to false only
     * after a job succeeds, so a failed publish keeps the unlock for a retry.
     */
    private boolean paid = false;
    /**
     * Stays null until the user presses PAY, which is why onActivityResult and the dismiss
     * listener check for null before using it.
     */
    private BillingHelper billing;

    /**
     * These two fields are assigned only when the GitHub credentials dialog is built. onPurchased
     * reads them later for the GitHub Pages case.
     */
    private EditText usernameField;
    private EditText passwordField;

    /**
     * The constructor builds every dialog and shows the publish dialog right away, so creating the
     * object is enough to put it on screen.
     */
    public PublishDialog(final AppCompatActivity activity, File sourceFile, String fileName,
                         RewardedVideoAd rewardedVideoAd) {
        this.activity = activity;
        this.fileName = fileName;
        this.sourceFile = sourceFile;
        this.rewardedAd = rewardedVideoAd;
        View dialog = View.inflate(activity, R.layout.publish_dialog, null);
        ListView list = dialog.findViewById(R.id.publish_list);
        // Initialize config
        config = new PublishConfig(activity);
        // List adapter
        PublishTargetAdapter adapter = new PublishTargetAdapter(config, R.id.radio_button, R.id.expandable);
        adapter.setConfig(config);
        list.setAdapter(adapter);
        // Not cancelable, so the user cannot close the spinner during an ad load; it waits for a
        // listener callback.
        progressDialog = new AlertDialog.Builder(this.activity)
                .setView(R.layout.progress_dialog)
                .setCancelable(false).create();

        // The callbacks run the reward route in this order: loadAd in showPaymentDialog, then
        // Loaded shows the video, Started drops the spinner, Rewarded sets paid, and Closed clears
        // the screen flag. Earning the reward does not start a job; the user has to press PUBLISH
        // again.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                // Set to true while the full-screen ad covers the app, and cleared again in
                // onRewardedVideoAdClosed.
                OVOWebApp.externalScreenOpen = true;
                rewardedAd.show();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // A failed load leaves paid false, so the next PUBLISH press brings the payment
                // dialog up again.
                progressDialog.dismiss();
                ToastUtils.show(activity, "No Rewards for this location now, Please try again later");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                paid = true;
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
                OVOWebApp.externalScreenOpen = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });

        // Alert dialog
        publishDialog = new AlertDialog.Builder(new ContextThemeWrapper
                (activity , R.style.Publish_Dialog))
                .setTitle("Publish")
                .setView(dialog)
                .setPositiveButton("PUBLISH", null)
                .setNegativeButton("CANCEL", null)
                .setCancelable(false).create();

        // The buttons are built with null listeners and wired here, because getButton returns them
        // only once the dialog is showing. Setting click listeners on the buttons directly also
        // stops AlertDialog from dismissing itself on each click, so failed checks keep the dialog
        // open.
        publishDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button okButton = publishDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancelButton = publishDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View gitCredDialog;
                        // The case strings must match exactly what PublishConfig returns; any
                        // other value makes the click do nothing.
                        switch (config.getPublishMethod()){
                            case "Local drive folder": {
                                if(paid) {
                                    saveToLocalFolder();
                                }else {
                                    showPaymentDialog();
                                }
                            }
                            break;
                            case "FTP": {
                                // When the config reports FTP errors, the click stops here, before
                                // payment is checked.
                                if(config.hasFtpErrors()) return;
                                if(paid) {
                                    new FtpUploadTask().execute();
                                }else {
                                    showPaymentDialog();
                                }
                            }
                            break;
                            case"Github Pages": {
                                // Credentials are collected before the payment check so that they
                                // already sit in the fields if the user pays through billing,
                                // where onPurchased reads them.
                                if(!config.hasGithubErrors()) {

                                    gitCredDialog = View.inflate(activity, R.layout.git_credentials_dialog, null);
                                    usernameField = gitCredDialog.findViewById(R.id.edit_username);
                                    passwordField = gitCredDialog.findViewById(R.id.edit_password);
                                    // Only the username is prefilled from config; the password
                                    // field starts empty each time.
                                    usernameField.setText(config.getGithubUsername());

                                    final AlertDialog credentialsDialog = new AlertDialog.Builder(new ContextThemeWrapper
                                            (activity , R.style.Publish_Dialog))
                                            .setTitle("Enter your credentials")
                                            .setView(gitCredDialog)
                                            .setPositiveButton("OK", null)
                                            .setCancelable(true).create();

                                    // Same onShow wiring as the publish dialog, so the credentials
                                    // dialog stays open while a field is blank.
                                    credentialsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            Button ok = credentialsDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    usernameField.setError(null);
                                                    passwordField.setError(null);
                                                    if (TextUtils.isEmpty(usernameField.getText().toString().trim())) {
                                                        usernameField.setError("This field cannot be blank");
                                                    }else
                                                    if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                                                        passwordField.setError("This field cannot be blank");
                                                    }else {
                                                        if(paid){
                                                            new GithubUploadTask().execute(usernameField.getText().toString(),
                                                                    passwordField.getText().toString());
                                                        }else {
                                                            showPaymentDialog();
                                                        }
                                                        // Closes after starting the task or opening the
                                                        // payment dialog. The field objects keep their text
                                                        // for onPurchased.
                                                        credentialsDialog.dismiss();
                                                    }
                                                }
                                            });

                                        }
                                    });

                                    credentialsDialog.show();

                                }
                            }
                            break;
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        publishDialog.dismiss();
                    }
                });
            }
        });

        publishDialog.show();
    }

    /**
     * Task for Github Publish
     */
    private class GithubUploadTask extends AsyncTask<String, String, String> {

        /**
         * Basic header built in authenticate and reused by deleteToken, because removing the
         * authorization needs the same username and password.
         */
        private String authHeader;
        /**
         * Sent as "token <value>" on the repository and contents requests.
         */
        private String token; // access token
        private String tokenId; // access token id
        /**
         * This task's own spinner, separate from the ad spinner in the outer class.
         */
        private AlertDialog progressDialog;
        private CanaroTextView progressText;

        @Override
        protected void onPreExecute() {

            // Updates the device security provider used for HTTPS. A repairable error shows the
            // Play services dialog and the task carries on; an unavailable service cancels the
            // task, and the isCancelled check in doInBackground guards that case.
            try {
                com.google.android.gms.security.ProviderInstaller.installIfNeeded(activity);
            } catch (GooglePlayServicesRepairableException repairable) {
                com.google.android.gms.common.GooglePlayServicesUtil.showErrorDialogFragment(repairable.getConnectionStatusCode(), activity, 0);
            } catch (GooglePlayServicesNotAvailableException notAvailable) {
                cancel(true);
            }
            super.onPreExecute();
            View taskDialog = View.inflate(activity, R.layout.progress_dialog, null);
            progressDialog = new AlertDialog.Builder(activity)
                    .setView(taskDialog)
                    .setCancelable(false).create();
            progressText = taskDialog.findViewById(R.id.dialog_loading_text);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            if(isCancelled()) {
                return "Google Play Services not available";
            }
            try {
                // authenticate returns an empty string on success and an error message when the
                // credentials are rejected.
                String result = authenticate(strings[0], strings[1]);
                if(!result.isEmpty()) {
                    // The authorization is deleted after an early failure, after an exception and
                    // after success, so each publish creates one authorization and removes it
                    // again.
                    deleteToken();
                    return result;
                }
                createRepo(strings[0]);
                uploadFiles(strings[0]);
                // paid is reset only after the repository call and every file upload have returned
                // without throwing.
                paid = false;
            }catch (UnknownHostException e){
                return "Failure: No Internet Connection";
            }catch (Exception e) {
                e.printStackTrace();
                deleteToken();
                // The "Failure" prefix is what onPostExecute looks for to keep the publish dialog
                // open.
                return ("Failure : " + e.getLocalizedMessage());
            }
            deleteToken();
            return ("Upload Successful");
        }

        private String authenticate(String username, String password)
                throws IOException, JSONException {
            // Sends a POST to /authorizations with Basic auth, asking for the public_repo scope.
            // The token id and value come from the JSON reply.
            String sendUrl = githubApi() + "/authorizations";
            HttpsURLConnection sendConnection = (HttpsURLConnection) new URL(sendUrl).openConnection();
            String authString = username + ":" + password;
            // HTTP Basic credentials are Base64 of "user:pass"; for example "a:b" encodes to
            // "YTpi", giving "Basic YTpi".
            authHeader = "Basic " + new String(org.apache.commons.net.util.Base64
                    .encodeBase64(authString.getBytes("UTF-8")), "UTF-8");

            sendConnection.setRequestProperty("Accept", "application/json");
            sendConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            //headers
            sendConnection.setRequestProperty("Authorization", authHeader);

            sendConnection.setRequestMethod("POST");

            sendConnection.setDoInput(true);
            // setDoOutput(true) lets the JSON body be written to the request.
            sendConnection.setDoOutput(true);
            // The current time in milliseconds gives each authorization a distinct note.
            String nonce = String.valueOf(System.currentTimeMillis());
            JSONObject body = new JSONObject();
            JSONArray scopes = new JSONArray();
            scopes.put("public_repo");
            body.put("scopes", scopes);
            body.put("note", "ovo_web_"+nonce);

            OutputStream sendOs = sendConnection.getOutputStream();
            sendOs.write(body.toString().getBytes("UTF-8"));
            sendOs.flush();
            sendOs.close();

            int responseCode;
            String responseMsg = "";
            try {
                // A 401 and any IOException from getResponseCode both produce the
                // invalid-credentials message. Other error codes go on to getInputStream, which
                // throws, and doInBackground turns that into a Failure result.
                responseCode = sendConnection.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) return "Failure: invalid username or password";
            }catch (IOException e){
                return "Failure: invalid username or password";
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    sendConnection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            JSONObject jsonResponse = new JSONObject(builder.toString());
            // optString turns the numeric id into text and returns an empty string if a key is
            // missing.
            tokenId = jsonResponse.optString("id");
            token = jsonResponse.optString("token");
            sendConnection.disconnect();

            // Always empty at this point, which tells doInBackground that authentication worked.
            return responseMsg;
        }

        private void deleteToken() {

            // Sends a DELETE for this token id, using Basic auth. Calling getInputStream is what
            // sends the request. Errors are only logged, so a failed cleanup never changes the
            // task's result.
            String url = githubApi() + "/authorizations/" + tokenId;

            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) new URL(url).openConnection();

                connection.setRequestProperty("Accept", "application/json");
                //headers
                connection.setRequestProperty("Authorization", authHeader);
                connection.setRequestMethod("DELETE");
                connection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Sends a POST to /user/repos for a public repository. getInputStream sends the request
         * and throws on an error status, which doInBackground reports as a Failure.
         */
        private void createRepo(String username) throws IOException, JSONException {
            String url = githubApi() + "/user/repos";

            HttpsURLConnection sendConnection = (HttpsURLConnection) new URL(url).openConnection();
            sendConnection.setRequestProperty("Accept", "application/json");
            sendConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            //headers
            sendConnection.setRequestProperty("Authorization", "token " + token);

            sendConnection.setRequestMethod("POST");

            sendConnection.setDoInput(true);
            sendConnection.setDoOutput(true);
            JSONObject body = new JSONObject();
            // The username is both the owner and the name prefix; for example "user1" gives the
            // repository "user1.github.io".
            body.put("name", username+".github.io");
            body.put("private", false);

            OutputStream sendOs = sendConnection.getOutputStream();
            sendOs.write(body.toString().getBytes("UTF-8"));
            sendOs.flush();

            sendOs.close();

            sendConnection.getInputStream();
            sendConnection.disconnect();
        }

        private void uploadFiles(String username) throws IOException, JSONException {
            // Walks the local folder recursively and sends one PUT per file to the contents API.
            // The repository path is each file's path with the local folder removed and leading
            // slashes stripped, put after the optional GitHub folder.
            List<File> files = TemplateFiles.listFilesRecursive(new File(config.getLocalFolder()));
            String filePath;
            String baseDir = config.getGithubFolder();
            // An empty GitHub folder adds no prefix; "site" becomes "site/".
            baseDir = baseDir.isEmpty() ? "" : baseDir + "/";

            for (File file : files) {
              // Example: with local folder "/sdcard/web", file "/sdcard/web/css/a.css" and GitHub
              // folder "site", removing the folder leaves "/css/a.css", stripping leading slashes
              // gives "css/a.css", and the final path is "site/css/a.css".
              filePath = baseDir + file.getAbsolutePath()
                      .replace(config.getLocalFolder(),"").replaceAll("^/+", "");

                String sendUrl = githubApi() + "/repos/"+ username +"/"
                        + username + ".github.io/contents/" + filePath;
                // The contents API takes file content as Base64 in the JSON body.
                String fileContent = TemplateFiles.encodeBase64(file);
                HttpsURLConnection sendConnection =
                        (HttpsURLConnection) new URL(sendUrl).openConnection();
                sendConnection.setRequestProperty("Accept", "application/json");
                sendConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                //headers
                sendConnection.setRequestProperty("Authorization", "token " + token);

                sendConnection.setRequestMethod("PUT");

                sendConnection.setDoInput(true);
                sendConnection.setDoOutput(true);
                JSONObject body = new JSONObject();
                JSONObject committer = new JSONObject();
                body.put("path", filePath);
                // Each commit is named after the file path and goes to the master branch.
                body.put("message", filePath);
                body.put("branch", "master");
                body.put("content", fileContent);
                committer.put("name", "OVO Web");
                committer.put("email", "committer@mail.example");
                body.put("committer", committer);

                OutputStream sendOs = sendConnection.getOutputStream();
                sendOs.write(body.toString().getBytes("UTF-8"));
                sendOs.flush();

                sendOs.close();
                // Files are sent one at a time. The first error status throws and stops the loop;
                // files already uploaded stay in the repository.
                sendConnection.getInputStream();
                sendConnection.disconnect();

            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            setProgressText(values);
        }

        protected void setProgressText(String... values) {
            progressText.setText(values[0]);
        }

        /**
         * A result containing "Failure" keeps the publish dialog open so the user can retry; any
         * other result closes it after the toast.
         */
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            ToastUtils.show(activity, result);
            if (!result.contains("Failure")) {
                publishDialog.dismiss();
            }
        }

        // Cancelled in onPreExecute, the task never runs doInBackground, so its answer is given here.
        @Override
        protected void onCancelled() {
            onPostExecute("Google Play Services not available");
        }
    }

    private class FtpUploadTask extends AsyncTask<Void, Void, String> {

        AlertDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new AlertDialog.Builder(activity)
                    .setView(R.layout.progress_dialog)
                    .setCancelable(false).create();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // "ftp" uses a plain FTPClient. Every other protocol value uses FTPSClient in explicit
            // mode, with an "SSL" context.
            switch (config.getFtpProtocol()){
                case "ftp":{
                    final FTPClient client = new FTPClient();
                    try {
                        client.connect(config.getFtpHost(), config.getFtpPort());
                        // A rejected login throws with the server's reply text, so the toast
                        // shows, for example, "Failure : 530 Login incorrect."
                        if (!client.login(config.getFtpUsername(), config.getFtpPassword())) {
                            throw new IOException(client.getReplyString().trim());
                        }
                        // Passive mode makes the client open the data connections, which works
                        // from behind NAT on mobile networks.
                        client.enterLocalPassiveMode();

                        // Hands the whole local folder to FileUploader, with the remote folder
                        // from config as the target.
                        FileUploader.uploadDirectory(client, config.getFtpRemoteFolder(),
                                config.getLocalFolder(), "");
                        client.logout();
                        client.disconnect();
                        paid = false;
                        return "Upload Successful";
                    } catch (IOException e) {
                        return "Failure : " + e.getLocalizedMessage();
                    }
                }
                default: {
                    final FTPSClient client = new FTPSClient("SSL");
                    try {
                        client.connect(config.getFtpHost(), config.getFtpPort());
                        // Checks the server's greeting reply code before logging in, so a refused
                        // connection is reported before any credentials are sent.
                        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                            return "FTP server refused connection.";
                        }

                        if (!client.login(config.getFtpUsername(), config.getFtpPassword())) {
                            throw new IOException(client.getReplyString().trim());
                        }

                        client.enterLocalPassiveMode();

                        FileUploader.uploadDirectory(client, config.getFtpRemoteFolder(),
                                config.getLocalFolder(), "");
                        client.logout();
                        client.disconnect();
                        paid = false;
                        return "Upload Successful";
                    } catch (IOException ex) {
                        return "Failure : " + ex.getLocalizedMessage();
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            ToastUtils.show(activity, result);
            if (!result.contains("Failure")) {
                publishDialog.dismiss();
            }
        }
    }

    // Task to save file to local drive
    private void saveToLocalFolder() {
        // The copy runs on a plain thread. Every UI change goes back through runOnUiThread,
        // because dialogs and toasts must be touched on the main thread.
        final AlertDialog progressDialog = new AlertDialog.Builder(activity)
                .setView(R.layout.progress_dialog)
                .setCancelable(false).create();
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The destination is the local folder plus "/" plus fileName; copyFile
                    // replaces a file that is already there.
                    final File dest = new File(config.getLocalFolder() + "/" + fileName);
                    org.apache.commons.io.FileUtils.copyFile(sourceFile, dest);
                    // paid is reset only after the copy succeeds, and the publish dialog closes
                    // only on that path.
                    paid = false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            publishDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, "An error occured while saving file");
                        }
                    });
                }
                // Runs after both the success and the error path, so the spinner always closes.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtils.show(activity, "Done");
                    }
                });
            }
        }).start();
    }

    // Dialog offering a rewarded ad or a purchase to unlock publishing
    private void showPaymentDialog() {
        // Offers two ways to unlock: a rewarded video, or a billing purchase of the publish item.
        new AlertDialog.Builder(new ContextThemeWrapper
                (activity , R.style.Publish_Dialog))
                .setTitle("Payment Method")
                .setMessage(R.string.publish_task_payment)
                .setPositiveButton("GET REWARD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reuses the ad spinner from the constructor; the ad listener closes it.
                        progressDialog.show();
                        // The ad unit id comes from a string resource. The result arrives through
                        // the listener set in the constructor, not here.
                        rewardedAd.loadAd(activity.getString(R.string.reward_video_view_ad),
                                new AdRequest.Builder().build());
                    }
                })
                .setNegativeButton("PAY", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        OVOWebApp.externalScreenOpen = true;
                        // Initialize billing client
                        billing = new BillingHelper(activity,
                                "consume", "com.raldanex.ovoweb.publish",
                                new BillingHelper.PurchaseListener() {
                                    // Unlike the reward route, a purchase sets paid and starts the
                                    // job for the current method at once, with no second PUBLISH
                                    // press.
                                    @Override
                                    public void onPurchased(String response) {
                                        OVOWebApp.externalScreenOpen = false;
                                        paid = true;
                                        // Start the required task based on current publish method
                                        switch(config.getPublishMethod()){
                                            case "Local drive folder": {
                                                saveToLocalFolder();
                                            }
                                            break;
                                            case "FTP": {
                                                new FtpUploadTask().execute();
                                            }
                                            break;
                                            case "Github Pages": {
                                                // The fields are set at this point because the
                                                // GitHub route reaches the payment dialog only from
                                                // the credentials dialog.
                                                new GithubUploadTask().execute(usernameField.getText().toString().trim(),
                                                        passwordField.getText().toString().trim());
                                            }
                                            break;
                                        }
                                    }
                                });

                    }
                }).setCancelable(true).show();

        // Releases the billing client when the publish dialog closes. Each call to
        // showPaymentDialog installs this listener again, replacing the one set before.
        publishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(null != billing) {
                    billing.release();
                }
            }
        });
    }

    /**
     * The GitHub API base: the coded one, unless the setting ovoweb.github.api (a system property)
     * points it elsewhere, such as the stand-in in stubs/.
     */
    private static String githubApi() {
        // The property is read on every call, so each request uses whatever value is set at that
        // moment.
        return System.getProperty("ovoweb.github.api", "https://api.github.com");
    }

    /**
     * The activity must call this from its own onActivityResult. Before PAY is pressed billing is
     * null, and results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != billing) {
            billing.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
