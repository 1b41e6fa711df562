package com.raldanex.ovoweb.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.raldanex.ovoweb.webEditor.WebEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebEditorActivityTest {
    static Intent editorIntent(File project) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebEditorActivity.class);
        intent.putExtra("base_location_edit_activity", project.getAbsolutePath() + "/");
        intent.putExtra("base_name_edit_activity", "site");
        return intent;
    }

    @Test
    public void openingTheEditorSignalsTheLauncher() throws Exception {
        File project = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site");
        project.mkdirs();
        SharedPreferences started = RuntimeEnvironment.getApplication().getSharedPreferences("web_editor_activity_started", Context.MODE_PRIVATE);
        final String[] changed = new String[1];
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changed[0] = key;
        started.registerOnSharedPreferenceChangeListener(listener);
        WebEditorActivity activity = Robolectric.buildActivity(WebEditorActivity.class, editorIntent(project)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("web_editor_activity_value", changed[0]);
        assertEquals("site", activity.getTitle().toString());
    }
}
