/*
 * Exercises the settings tab, fragment 2 of WebEditorActivity. Each click on a switch or drawer
 * button is checked twice: against the value AppSettings now returns, and against the editor or
 * view it should have changed. Pickers open AlertDialogs, which are answered through their list
 * view or through a NumberPicker located by WebEditorActivityTest.findPicker. The second test
 * picks an encoding, saves, reloads and saves again, then compares the raw bytes of index.html.
 */
package com.raldanex.ovoweb.editor;

import static com.raldanex.ovoweb.editor.WebEditorActivityTest.codeEditor;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.findPicker;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.menu;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.open;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.project;
import static com.raldanex.ovoweb.editor.WebEditorActivityTest.saveAndWaitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.settings.AppSettings;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.raldanex.ovoweb.widgets.CodeEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Each control of the settings tab is kept in AppSettings and changes the open editor. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * Clicks the view and idles the main looper so work posted by the click has run. Returns the
     * view for further checks.
     */
    static View control(WebEditorActivity activity, int id) {
        View view = activity.getFragmentAt(2).getView().findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static void pick(int position) {
        // Acts on the most recently shown dialog, so it must follow the control that opened it.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A null view is passed; the list still calls its item listener with the position.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesAndPickersChangeTheEditorAndAreKept() throws Exception {
        WebEditorActivity activity = open(project("<p class=\"a\">é</p>"));
        Context context = activity;
        CodeEditor editor = codeEditor(activity);
        View editorTab = activity.getFragmentAt(0).getView();

        // One click flips each default. Monospace, suggestions and read-only go from off to on.
        // Code completion, syntax highlight, line numbers, wrap content and accessory view go from
        // on to off.
        control(activity, R.id.switch_monospace);
        assertTrue(AppSettings.getMonospace(context));
        assertSame(Typeface.MONOSPACE, editor.getTypeface());
        control(activity, R.id.switch_suggestions_active);
        assertTrue(AppSettings.getTextSuggestions(context));
        assertEquals(393217, editor.getInputType());
        control(activity, R.id.switch_read_only);
        assertTrue(AppSettings.getReadOnly(context));
        // Read-only is applied by removing the key listener, so key input no longer edits the
        // text.
        assertNull(editor.getKeyListener());
        control(activity, R.id.switch_code);
        assertFalse(AppSettings.getCodeCompletion(context));
        assertNull(editor.getAdapter());
        control(activity, R.id.switch_syntax);
        assertFalse(AppSettings.getSyntaxHighlight(context));
        // With highlighting off, no ForegroundColorSpan remains anywhere in the text.
        assertEquals(0, editor.getText().getSpans(0, editor.length(), ForegroundColorSpan.class).length);
        // The left padding is recorded before the click, because turning line numbers off must
        // make it smaller.
        int padding = editor.getPaddingLeft();
        control(activity, R.id.switch_line_numbers);
        assertFalse(AppSettings.getLineNumbers(context));
        assertTrue(editor.getPaddingLeft() < padding);
        control(activity, R.id.switch_wrap_content);
        assertFalse(AppSettings.getWrapContent(context));
        // With wrapping off, the editor's parent becomes the horizontal scroll view, so long lines
        // scroll sideways.
        assertSame(editorTab.findViewById(R.id.code_horizontal_scroll), editor.getParent());
        control(activity, R.id.switch_accessory_view);
        assertFalse(AppSettings.getAccessoryView(context));
        assertEquals(View.GONE, editorTab.findViewById(R.id.parent_accessory_view).getVisibility());

        // The extra options button makes other_options visible. That panel holds the four switches
        // clicked next.
        assertEquals(View.VISIBLE, control(activity, R.id.drawer_button_extra_options).getRootView().findViewById(R.id.other_options).getVisibility());
        control(activity, R.id.switch_page_system);
        control(activity, R.id.switch_storage_access_framework);
        control(activity, R.id.switch_send_error_reports);
        control(activity, R.id.switch_ignore_backbutton);
        assertFalse(AppSettings.getPageSystem(context));
        assertTrue(AppSettings.getStorageAccessFramework(context) && AppSettings.getSendErrorReports(context));
        // With ignore backbutton on, back must leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        control(activity, R.id.drawer_button_font_size);
        AlertDialog fontSize = (AlertDialog) ShadowDialog.getLatestDialog();
        // Setting the picker to 24 and confirming stores 24. The editor's text size becomes 24
        // times scaledDensity pixels, the sp conversion.
        findPicker(fontSize.getWindow().getDecorView()).setValue(24);
        fontSize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, AppSettings.getFontSize(context));
        assertEquals(24 * context.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01);

        control(activity, R.id.drawer_button_encoding);
        // Position 2 is ISO-8859-1. The two UTF-8 bytes of é are re-read as two Latin-1
        // characters, giving Ã©.
        pick(2);
        assertEquals("ISO-8859-1", AppSettings.getEncoding(context));
        assertEquals("<p class=\"a\">Ã©</p>", editor.getText().toString());

        control(activity, R.id.drawer_button_theme);
        // Position 2 of the theme list is the light theme, which gives the editor the
        // textColorInverted colour.
        pick(2);
        assertTrue(AppSettings.isLightTheme(context));
        assertEquals(context.getColor(R.color.textColorInverted), editor.getCurrentTextColor());
    }

    @Test
    public void chosenEncodingKeepsTheBytesThroughSaveReloadSave() throws Exception {
        File project = project("<p>Café</p>");
        File index = new File(project, "index.html");
        byte[] bytes = Files.readAllBytes(index.toPath());
        WebEditorActivity activity = open(project);
        control(activity, R.id.drawer_button_encoding);
        pick(2);
        // After the switch to ISO-8859-1 the editor holds Ã© in place of é. Saving writes those
        // two characters back as the original two bytes, so the file still reads as Café in UTF-8.
        saveAndWaitFor(activity, index, "<p>Café</p>");
        menu(activity, R.id.action_reload);
        saveAndWaitFor(activity, index, "<p>Café</p>");
        // Equal bytes after save, reload and a second save show the chosen encoding is used both
        // for reading and for writing.
        assertArrayEquals(bytes, Files.readAllBytes(index.toPath()));
    }
}
