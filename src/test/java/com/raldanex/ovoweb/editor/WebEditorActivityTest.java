/*
 * Starts WebEditorActivity with the two extras the launcher passes: the project folder with a
 * trailing slash, and the name site. Tests cover opening, saving, reloading, find and replace,
 * opening another file, paging and go-to-line. The static helpers are shared with PreviewTest and
 * SettingsTabTest. project writes index.html into files/site; open builds the activity and idles;
 * menu clicks an options item; waitFor polls while idling, so results posted from background work
 * get delivered. Fragment 0 is the code editor tab.
 */
package com.raldanex.ovoweb.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.launcher.Launcher;
import com.raldanex.ovoweb.settings.AppSettings;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.raldanex.ovoweb.widgets.CodeEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The editor opened as the launcher opens it, driven through its menu. */
@RunWith(RobolectricTestRunner.class)
public class WebEditorActivityTest {
    /**
     * Every call reuses files/site and overwrites index.html, so all tests share one project path
     * and name. Other files in the folder are left as they are.
     */
    static File project(String html) throws Exception {
        File project = new File(RuntimeEnvironment.getApplication().getFilesDir(), "site");
        project.mkdirs();
        Files.write(new File(project, "index.html").toPath(), html.getBytes(StandardCharsets.UTF_8));
        return project;
    }

    static WebEditorActivity open(File project) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebEditorActivity.class);
        // The trailing slash is part of the location the launcher passes, as ImportTest's
        // openedEditor also checks.
        intent.putExtra("base_location_edit_activity", project.getAbsolutePath() + "/");
        intent.putExtra("base_name_edit_activity", "site");
        // setup runs create, start, resume and visible. The idle after it runs work the activity
        // posted while starting, such as filling the editor.
        WebEditorActivity activity = Robolectric.buildActivity(WebEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static CodeEditor codeEditor(WebEditorActivity activity) {
        return activity.getFragmentAt(0).getView().findViewById(R.id.editor);
    }

    static void menu(WebEditorActivity activity, int item) {
        // The idle runs anything the chosen item posted to the main looper.
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(WebEditorActivity activity, int item) {
        // Builds a new menu and runs both create and prepare on it, so visibility reflects the
        // activity's current state, such as an active search.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(item).isVisible();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 rounds of 50 ms, about five seconds, idling the main looper each round.
        // The final assert makes a timeout fail the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Saves and waits for the save's thread to write the text into the file, which is deleted first so
     * that text it already held can't pass for the save.
     */
    static void saveAndWaitFor(WebEditorActivity activity, File file, String text) throws Exception {
        assertTrue(file.delete());
        menu(activity, R.id.action_save);
        waitFor(() -> {
            try {
                // Reading fails while the deleted file has not been written yet, which counts as
                // not saved.
                return read(file).equals(text);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void openingTheEditorShowsIndexAndSignalsTheLauncher() throws Exception {
        // Starting the editor writes the key web_editor_activity_value into this preferences file.
        // The listener records the last key changed.
        SharedPreferences started = RuntimeEnvironment.getApplication().getSharedPreferences("web_editor_activity_started", Context.MODE_PRIVATE);
        final String[] changed = new String[1];
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changed[0] = key;
        started.registerOnSharedPreferenceChangeListener(listener);
        WebEditorActivity activity = open(project("<html><body>Hello</body></html>"));
        assertEquals("web_editor_activity_value", changed[0]);
        // The title comes from the base_name_edit_activity extra.
        assertEquals("site", activity.getTitle().toString());
        assertEquals("<html><body>Hello</body></html>", codeEditor(activity).getText().toString());
    }

    @Test
    public void saveWritesTheEditAndReloadReadsTheFileAgain() throws Exception {
        File project = project("<p>old</p>");
        WebEditorActivity activity = open(project);
        // setText plays the part of typing; save must write the editor's text to the open file.
        codeEditor(activity).setText("<p>new</p>");
        File index = new File(project, "index.html");
        saveAndWaitFor(activity, index, "<p>new</p>");
        // The file is changed behind the editor and an unsaved edit is added. Reload must take the
        // disk content and drop the edit.
        Files.write(index.toPath(), "<p>outside</p>".getBytes(StandardCharsets.UTF_8));
        codeEditor(activity).setText("<p>unsaved</p>");
        menu(activity, R.id.action_reload);
        assertEquals("<p>outside</p>", codeEditor(activity).getText().toString());
    }

    /**
     * Fills the find dialog. Each check box starts unchecked, so one click turns on each requested
     * option. The replacement text is entered after its check box is clicked. Then the dialog is
     * confirmed and the test waits until it has closed.
     */
    static void find(WebEditorActivity activity, String text, boolean regex, boolean matchCase, String replacement) throws Exception {
        menu(activity, R.id.action_find);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_to_find)).setText(text);
        if (regex) dialog.findViewById(R.id.regex_check).performClick();
        if (matchCase) dialog.findViewById(R.id.match_case_check).performClick();
        if (replacement != null) {
            dialog.findViewById(R.id.replace_check).performClick();
            ((EditText) dialog.findViewById(R.id.text_to_replace)).setText(replacement);
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void findNavigatesMatchesAndReplaces() throws Exception {
        WebEditorActivity activity = open(project("<p>Foo foo FOO</p>"));
        CodeEditor editor = codeEditor(activity);

        // Case-sensitive regex f.o in <p>Foo foo FOO</p> matches only foo at index 7, so one match
        // is reported and selected. With no replacement, the replace action stays hidden.
        find(activity, "f.o", true, true, null);
        assertEquals("1 occurrences was found", ShadowToast.getTextOfLatestToast());
        assertEquals(7, editor.getSelectionStart());
        assertFalse(shown(activity, R.id.action_replace));

        // Without match case, the regex finds Foo at 3, foo at 7 and FOO at 11, and the first is
        // selected from 3 to 6. Next twice reaches 11, and previous returns to 7.
        find(activity, "f.o", true, false, "bar");
        assertEquals(3, editor.getSelectionStart());
        assertEquals(6, editor.getSelectionEnd());
        menu(activity, R.id.action_find_next);
        menu(activity, R.id.action_find_next);
        assertEquals(11, editor.getSelectionStart());
        menu(activity, R.id.action_find_previous);
        assertEquals(7, editor.getSelectionStart());

        // Replace turns the selected foo at 7 into bar and selects the next match at 11. Replacing
        // that wraps the selection round to the first match at 3.
        menu(activity, R.id.action_replace);
        assertEquals("<p>Foo bar FOO</p>", editor.getText().toString());
        assertEquals(11, editor.getSelectionStart());
        menu(activity, R.id.action_replace);
        assertEquals("<p>Foo bar bar</p>", editor.getText().toString());
        assertEquals(3, editor.getSelectionStart());

        // A new case-sensitive search for b.r matches both bars. Replace all turns them into baz
        // and ends the search, which hides find next.
        find(activity, "b.r", true, true, "baz");
        menu(activity, R.id.action_replace_all);
        assertEquals("<p>Foo baz baz</p>", editor.getText().toString());
        assertFalse(shown(activity, R.id.action_find_next));
    }

    @Test
    public void replaceAllWithoutMatchCaseOrRegexReplacesWhatFindFound() throws Exception {
        WebEditorActivity activity = open(project("<p>A.B a.b axb</p>"));
        // Without regex the dot is literal, and without match case a.b matches A.B and a.b but not
        // axb. The replacement $0 is inserted as typed, not as a group reference.
        find(activity, "a.b", false, false, "$0");
        assertEquals("2 occurrences was found", ShadowToast.getTextOfLatestToast());
        menu(activity, R.id.action_replace_all);
        assertEquals("<p>$0 $0 axb</p>", codeEditor(activity).getText().toString());
    }

    @Test
    public void openFileFromTheMenuEditsAndSavesIt() throws Exception {
        File project = project("<link href='style.css'>");
        File css = new File(project, "style.css");
        Files.write(css.toPath(), "p{color:red}".getBytes(StandardCharsets.UTF_8));
        WebEditorActivity activity = open(project);
        menu(activity, R.id.action_open_file);
        // Once choose returns, the editor must show style.css, and the following save must write
        // that file instead of index.html.
        Launcher.choose("style.css");
        assertEquals("p{color:red}", codeEditor(activity).getText().toString());
        codeEditor(activity).setText("p{color:blue}");
        saveAndWaitFor(activity, css, "p{color:blue}");
    }

    @Test
    public void pagesTurnAndGoToLineScrolls() throws Exception {
        StringBuilder html = new StringBuilder();
        // Six hundred lines exceed one page, so the editor shows only a leading part of the text.
        for (int i = 1; i <= 600; i++) html.append("<p>line ").append(i).append(" of the long page text</p>\n");
        File project = project(html.toString());
        // Colouring 600 lines only slows the simulated text layout down.
        AppSettings.setSyntaxHighlight(RuntimeEnvironment.getApplication(), false);
        WebEditorActivity activity = open(project);
        CodeEditor editor = codeEditor(activity);
        String firstPage = editor.getText().toString();
        assertTrue(firstPage.startsWith("<p>line 1 ") && firstPage.length() < html.length());

        // The next page holds exactly the rest of the text, here making two pages, with nothing
        // lost or repeated.
        activity.getFragmentAt(0).getView().findViewById(R.id.fabNext).performClick();
        assertEquals(html.substring(firstPage.length()), editor.getText().toString());
        // A long press on previous opens a page picker; choosing 0 brings back the first page.
        activity.getFragmentAt(0).getView().findViewById(R.id.fabPrev).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
        findPicker(pages.getWindow().getDecorView()).setValue(0);
        pages.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(firstPage, editor.getText().toString());

        // Saving while a page is shown must write the whole document, not just that page.
        saveAndWaitFor(activity, new File(project, "index.html"), html.toString());

        menu(activity, R.id.action_go_to_line);
        AlertDialog lines = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = findPicker(lines.getWindow().getDecorView());
        picker.setValue(300);
        lines.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View scroll = activity.getFragmentAt(0).getView().findViewById(R.id.code_vertical_scroll);
        assertTrue(scroll.getScrollY() > 0);
    }

    static NumberPicker findPicker(View view) {
        // Depth-first search returning the first NumberPicker at or under view, or null if there
        // is none.
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) return picker;
            }
        }
        return null;
    }
}
