/*
 * Before each test, builds a temporary tree: root holding site/index.html and notes.txt. It then
 * opens a FileChooser on root inside a Robolectric activity and drives the dialog's list with
 * simulated item clicks. The listener stores the reported path in picked, a one-element array so
 * that the anonymous class can write to it. The tests check the row counts after each click, the
 * order of the rows, and the path that was picked.
 */
package com.raldanex.ovoweb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.raldanex.ovoweb.file.FileChooser;
import com.raldanex.ovoweb.file.FileSelectListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The chooser lists folders first, opens a folder on a tap, goes up with "..", and picks. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File root, site, page;
    private final String[] picked = new String[1];

    @Before
    public void makeTree() throws Exception {
        root = tmp.newFolder("root");
        site = new File(root, "site");
        site.mkdir();
        page = new File(site, "index.html");
        page.createNewFile();
        new File(root, "notes.txt").createNewFile();
    }

    private ListView open(FileChooser.FilterType type) {
        FileChooser chooser = FileChooser.from(Robolectric.setupActivity(Activity.class));
        chooser.setTitle("Pick");
        chooser.setFilterType(type);
        chooser.setInitialDirectory(root.getPath());
        chooser.setFileSelectListener(new FileSelectListener() {
            @Override
            public void onFileSelected(File file, String path) {
                picked[0] = path;
            }
        });
        chooser.show();
        // Fetches the list from the most recently shown dialog, which is the one show() just
        // opened.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    @Test
    public void opensFolderAndPicksFile() {
        ListView list = open(FileChooser.FilterType.ALL_FILES);
        // "..", site/, notes.txt
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the folder: folders come before files, after the ".." row at 0.
        assertEquals(site, list.getAdapter().getItem(1));
        // Tapping the folder opens it, so the list becomes ".." and index.html.
        shadowOf(list).performItemClick(1);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping a file picks it: the listener gets its absolute path and the dialog closes.
        shadowOf(list).performItemClick(1);
        assertEquals(page.getAbsolutePath(), picked[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void directoryOnlyListsFoldersAndSelectsTheOpenOne() {
        ListView list = open(FileChooser.FilterType.DIRECTORY_ONLY);
        // Directory mode lists only ".." and site; notes.txt is left out.
        assertEquals(2, list.getAdapter().getCount());
        // Opens site, goes back up with ".." at row 0, then opens site again.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        // Only ".." is left, since site has no subfolders; the positive button then selects the
        // folder that is open.
        assertEquals(1, list.getAdapter().getCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs all queued main-looper work, so anything the button click queued has finished
        // before the path is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(site.getAbsolutePath(), picked[0]);
    }
}
