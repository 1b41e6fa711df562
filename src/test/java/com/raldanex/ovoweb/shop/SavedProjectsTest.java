/*
 * Exercises ProjectActivity, the list of saved projects. Projects are written into
 * files/ovoweb_template, either by packing them with TemplateFiles and copying in a thumbnail or
 * through the web editor's save action, and are given fixed modification times. Tests then list,
 * search, delete or open them. The list and title helpers lay the RecyclerView out by hand at
 * 1080×1920 so that view holders exist to read, and setUp makes AsyncTasks run inline so that
 * loading finishes while the looper idles. The first test follows the full round trip from the
 * launcher's saved-projects button through the activity result into the editor.
 */
package com.raldanex.ovoweb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.intro.IntroActivity;
import com.raldanex.ovoweb.launcher.Launcher;
import com.raldanex.ovoweb.savedProject.ProjectActivity;
import com.raldanex.ovoweb.savedProject.view.EmptyProjectView;
import com.raldanex.ovoweb.util.TemplateFiles;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SavedProjectsTest {

    private Context context;
    /**
     * The folder ProjectActivity lists: each project is a packed file named after the project,
     * with a NAME.ovo thumbnail beside it.
     */
    private File projects;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so the list's loading completes during the test's
        // own calls instead of on Robolectric's paused executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        projects = new File(context.getFilesDir(), "ovoweb_template");
        // The folder is created even when it stays empty, so emptyFolderShowsEmptyState sees an
        // existing, empty folder.
        projects.mkdirs();
    }

    /** Packs a work folder the way the editor's save-project action does, with its .ovo thumbnail. */
    private File saveProject(String name, long time) throws Exception {
        // The work folder lives in the cache dir, outside the listed folder.
        File work = new File(context.getCacheDir(), "work_" + name);
        FileUtils.write(new File(work, "index.html"), "<h1>" + name + "</h1>", StandardCharsets.UTF_8);
        TemplateFiles.packTemplate(context, work.getPath(), name);
        File packed = new File(projects, name);
        File thumbnail = new File(projects, name + ".ovo");
        // Any picture does for the thumbnail; the ic_share resource is copied to NAME.ovo.
        FileUtils.copyInputStreamToFile(context.getResources().openRawResource(R.drawable.ic_share), thumbnail);
        // Fixed times decide the list order, which runs newest first.
        packed.setLastModified(time);
        return packed;
    }

    /** Saves a project through the web editor's "save project" action. */
    private File saveFromEditor(String name, long time) throws Exception {
        // Unlike saveProject, the packed file and the thumbnail here are both produced by the
        // editor itself.
        File work = new File(context.getFilesDir(), name);
        FileUtils.write(new File(work, "index.html"), "<h1>" + name + "</h1>", StandardCharsets.UTF_8);
        Intent intent = new Intent(context, WebEditorActivity.class);
        intent.putExtra("base_location_edit_activity", work.getAbsolutePath() + "/");
        intent.putExtra("base_name_edit_activity", name);
        WebEditorActivity editor = Robolectric.buildActivity(WebEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.action_save_project);
        File packed = new File(projects, name);
        // The save finishes after the click returns, so the loop waits up to 100 rounds of 50 ms
        // until both the packed file and its .ovo thumbnail are non-empty.
        for (int i = 0; i < 100 && !(packed.length() > 0 && new File(projects, name + ".ovo").length() > 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(new File(projects, name + ".ovo").length() > 0);
        // The time is set only after packing is done; setting it earlier would be overwritten when
        // the editor writes the file.
        packed.setLastModified(time);
        return packed;
    }

    private ActivityController<ProjectActivity> open() {
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(context, ProjectActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private RecyclerView list(Activity activity) {
        ViewGroup placeholder = activity.findViewById(R.id.placeholder);
        // The RecyclerView sits two levels inside the placeholder. Robolectric gives it no size of
        // its own, so it is measured and laid out at 1080×1920 by hand to create the holders that
        // findViewHolderForAdapterPosition returns. It must be called again after the data
        // changes.
        RecyclerView list = (RecyclerView) ((ViewGroup) placeholder.getChildAt(0)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private String title(RecyclerView list, int position) {
        // Throws a NullPointerException if the position has no bound holder, for example when the
        // list was not laid out again after a change.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title))
                .getText().toString();
    }

    /**
     * Two editor saves plus a file named ovo_temp: the list must show only the two projects,
     * newest first. Choosing one returns its path and name with result code 222, and the launcher
     * unpacks it into a folder that it opens in WebEditorActivity.
     */
    @Test
    public void savedProjectsListNewestFirstAndTheChosenOneOpensInTheEditor() throws Exception {
        saveFromEditor("Old page", 1_000_000_000_000L);
        File newer = saveFromEditor("New page", 1_600_000_000_000L);
        // ovo_temp sits in the listed folder but must not show; the item count of 2 below checks
        // that it is left out.
        FileUtils.write(new File(projects, "ovo_temp"), "x", StandardCharsets.UTF_8);

        // The launcher's "saved projects" button asks for a project (request 222).
        IntroActivity intro = Launcher.launch();
        intro.findViewById(R.id.savedProject).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        ShadowActivity.IntentForResult request = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(222, request.requestCode);
        // Robolectric records a start-for-result in the plain started list too. Removing it here
        // keeps the polling below from returning ProjectActivity's intent instead of the editor's.
        shadowOf(intro).getNextStartedActivity();

        // Built from the recorded intent so that it carries whatever the launcher put into it.
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class, request.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(controller.get());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("New page", title(list, 0));
        assertEquals("Old page", title(list, 1));
        ImageView thumbnail = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A click finishes the activity at once with its result set, before any idling.
        assertTrue(controller.get().isFinishing());
        assertEquals(222, shadowOf(controller.get()).getResultCode());
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals(newer.getAbsolutePath(), result.getStringExtra("project_activity_path"));
        assertEquals("New page", result.getStringExtra("project_activity_name"));

        // Back in the launcher, the project is extracted and opens in the editor with its files.
        shadowOf(intro).receiveResult(request.intent, 222, result);
        // The launcher has to extract the project before it starts the editor, so this polls up to
        // 100 rounds of 50 ms for the start.
        Intent editor = null;
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            editor = shadowOf(intro).getNextStartedActivity();
        }
        assertEquals(WebEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The extracted index.html must match what was written for New page, which shows that the
        // chosen file, not the older one, was unpacked.
        assertEquals("<h1>New page</h1>", FileUtils.readFileToString(new File(
                editor.getStringExtra("base_location_edit_activity"), "index.html"), StandardCharsets.UTF_8));
    }

    @Test
    public void searchFiltersByName() throws Exception {
        saveProject("Blog", 1_000_000_000_000L);
        saveProject("Shop front", 1_100_000_000_000L);
        ActivityController<ProjectActivity> controller = open();
        RecyclerView list = list(controller.get());

        SearchView search = controller.get().findViewById(R.id.search);
        // The floating button reveals the search view; three seconds of looper time let the reveal
        // finish before its visibility is checked.
        controller.get().findViewById(R.id.floating_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, search.getVisibility());
        // false sets the query without submitting it, so the filtering has to follow the text
        // change alone.
        search.setQuery("blo", false);
        // Lays the list out again so that holders exist for the filtered data.
        list(controller.get());

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Blog", title(list, 0));
    }

    private static void delete(RecyclerView list, int position) {
        // The delete control is child 1 of the second group inside the card's first child; these
        // indexes follow the card layout.
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        ((ViewGroup) ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Deleting must remove both the packed file and its .ovo thumbnail and keep the project out of
     * later searches. After the last delete, the list must give way to an EmptyProjectView.
     */
    @Test
    public void deleteRemovesFileAndThumbnailThenShowsEmptyState() throws Exception {
        File first = saveProject("First page", 1_000_000_000_000L);
        saveProject("Second page", 1_100_000_000_000L);
        ActivityController<ProjectActivity> controller = open();
        RecyclerView list = list(controller.get());

        // Position 1 is First page, the older project, because the list runs newest first.
        delete(list, 1);
        assertFalse(first.exists());
        assertFalse(new File(first.getPath() + ".ovo").exists());
        // A search over all names no longer brings the deleted project back.
        controller.get().onQueryTextChange("");
        // The empty query just applied filters again from the full data, which must no longer hold
        // the deleted project; the list is laid out again to read it.
        list(controller.get());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Second page", title(list, 0));

        delete(list, 0);
        ViewGroup placeholder = controller.get().findViewById(R.id.placeholder);
        assertTrue(placeholder.getChildAt(0) instanceof EmptyProjectView);
    }

    @Test
    public void emptyFolderShowsEmptyState() {
        // With no saved projects at all, the placeholder holds the empty-state view instead of the
        // list.
        ActivityController<ProjectActivity> controller = open();
        ViewGroup placeholder = controller.get().findViewById(R.id.placeholder);
        assertTrue(placeholder.getChildAt(0) instanceof EmptyProjectView);
    }
}
