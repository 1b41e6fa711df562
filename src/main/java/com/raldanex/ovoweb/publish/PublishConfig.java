/*
 * Holds publish settings as strings in a map keyed by field name. bind ties an EditText to a key
 * so that typing writes into the map, and the getters read back trimmed values. hasFtpErrors and
 * hasGithubErrors check the required keys and mark blank fields through the EditTexts that bind
 * recorded.
 */
package com.raldanex.ovoweb.publish;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The publish dialog's choices: the publish method and the fields of each target, as typed in the
 * target rows. The local folder starts as the open project's folder.
 */
public class PublishConfig {
    public static final String LOCAL = "Local drive folder";
    public static final String FTP = "FTP";
    public static final String GITHUB = "Github Pages";
    /**
     * Order matters: PublishTargetAdapter uses the position in this array to pick each row's
     * layout.
     */
    public static final String[] METHODS = {LOCAL, FTP, GITHUB};

    /**
     * These keys are also the tags that PublishTargetAdapter reads from a row's fields to bind
     * them.
     */
    static final String LOCAL_FOLDER = "local_folder";
    static final String FTP_PROTOCOL = "ftp_protocol";
    static final String FTP_HOST = "ftp_host";
    static final String FTP_PORT = "ftp_port";
    static final String FTP_USERNAME = "ftp_username";
    static final String FTP_PASSWORD = "ftp_password";
    static final String FTP_REMOTE_FOLDER = "ftp_remote_folder";
    static final String GITHUB_USERNAME = "github_username";
    static final String GITHUB_FOLDER = "github_folder";

    private final Map<String, String> values = new HashMap<>();
    /**
     * Holds only the fields given to bind, so hasBlank can mark a blank key only when its field
     * was bound.
     */
    private final Map<String, EditText> fields = new HashMap<>();
    private String publishMethod = LOCAL;

    public PublishConfig(AppCompatActivity activity) {
        String project = activity.getIntent().getStringExtra("base_location_edit_activity");
        // Without the extra, the local folder falls back to the app's files folder.
        values.put(LOCAL_FOLDER, project != null ? project : activity.getFilesDir().getPath());
        values.put(FTP_PROTOCOL, "ftp");
        values.put(FTP_PORT, "21");
        values.put(FTP_REMOTE_FOLDER, "/");
    }

    public String getPublishMethod() {
        return publishMethod;
    }

    public void setPublishMethod(String publishMethod) {
        this.publishMethod = publishMethod;
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    /**
     * Shows the value in the field, and keeps the value as the field is edited.
     */
    public void bind(EditText field, final String key) {
        fields.put(key, field);
        // The text is filled in before the watcher is added, so showing the value does not write
        // it back.
        field.setText(get(key));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                values.put(key, s.toString());
            }
        });
    }

    private String get(String key) {
        String value = values.get(key);
        // Unset keys read as "", and surrounding spaces are dropped, so a value of "  " counts as
        // blank.
        return value == null ? "" : value.trim();
    }

    /**
     * Marks each of the blank fields; true if there was one.
     */
    private boolean hasBlank(String... keys) {
        boolean blank = false;
        // Every key is checked rather than stopping at the first blank, so all empty fields are
        // marked at once.
        for (String key : keys) {
            if (TextUtils.isEmpty(get(key))) {
                EditText field = fields.get(key);
                if (field != null) field.setError("This field cannot be blank");
                blank = true;
            }
        }
        return blank;
    }

    public boolean hasFtpErrors() {
        // The password is not among the required keys.
        return hasBlank(LOCAL_FOLDER, FTP_HOST, FTP_PORT, FTP_USERNAME, FTP_REMOTE_FOLDER);
    }

    public boolean hasGithubErrors() {
        return hasBlank(LOCAL_FOLDER, GITHUB_USERNAME);
    }

    public String getLocalFolder() {
        return get(LOCAL_FOLDER);
    }

    public String getFtpProtocol() {
        return get(FTP_PROTOCOL);
    }

    public String getFtpHost() {
        return get(FTP_HOST);
    }

    public int getFtpPort() {
        // hasFtpErrors checks only for blanks; text that is not a number, such as "2l", makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(get(FTP_PORT));
    }

    public String getFtpUsername() {
        return get(FTP_USERNAME);
    }

    public String getFtpPassword() {
        return get(FTP_PASSWORD);
    }

    public String getFtpRemoteFolder() {
        return get(FTP_REMOTE_FOLDER);
    }

    public String getGithubUsername() {
        return get(GITHUB_USERNAME);
    }

    /**
     * The folder in the repository, "" for its root.
     */
    public String getGithubFolder() {
        // Slashes at both ends are cut after trimming: " /site/docs/ " gives "site/docs", and "/"
        // gives "".
        return get(GITHUB_FOLDER).replaceAll("^/+|/+$", "");
    }
}
