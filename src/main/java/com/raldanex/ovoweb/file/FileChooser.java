/*
 * show builds the dialog around a ListView whose adapter open refills each time a folder is
 * entered. open also records that folder in directory, which the Select button and the ".." row
 * read later. The setters take effect only when called before show. Any pick goes through select,
 * which closes the dialog before telling the listener.
 */
package com.raldanex.ovoweb.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.util.TemplateFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Dialog that lists the folders (and files) of a directory of the file system. A folder opens on a
 * tap, ".." goes up. A tap on a file picks it; with {@link FilterType#DIRECTORY_ONLY} only folders
 * are listed and the Select button picks the open folder.
 */
public class FileChooser {

    public enum FilterType {
        ALL_FILES,
        DIRECTORY_ONLY
    }

    private final Context context;
    private String title;
    private FilterType filterType = FilterType.ALL_FILES;
    /**
     * Starts at the external storage root unless setInitialDirectory changes it.
     */
    private File directory = Environment.getExternalStorageDirectory();
    private FileSelectListener listener;
    private AlertDialog dialog;
    private EntryAdapter adapter;

    private FileChooser(Context context) {
        this.context = context;
    }

    public static FileChooser from(Context context) {
        return new FileChooser(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setInitialDirectory(String path) {
        directory = new File(path);
    }

    public void setFileSelectListener(FileSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        adapter = new EntryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Folders, including the ".." entry, are entered in place; anything else is
                // picked.
                File entry = adapter.getItem(position);
                if (entry.isDirectory()) {
                    open(entry);
                } else {
                    select(entry);
                }
            }
        });

        // open replaces this title before the dialog appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(directory.getAbsolutePath())
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        if (filterType == FilterType.DIRECTORY_ONLY) {
            builder.setPositiveButton(R.string.file_chooser_select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // directory holds whichever folder is open at the moment of the tap, since
                    // open keeps it current.
                    select(directory);
                }
            });
        }
        // The dialog must exist before open, which sets its title, just as the adapter must, which
        // open fills.
        dialog = builder.create();
        open(directory);
        dialog.show();
    }

    private void open(File dir) {
        directory = dir;
        adapter.clear();
        File parent = dir.getParentFile();
        // The parent is listed first and shows as ".."; the file system root has no parent and so
        // no such row.
        if (parent != null) {
            adapter.add(parent);
        }
        File[] children = dir.listFiles();
        // listFiles gives null for a folder that can't be read, which leaves only the ".." row.
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders first, each group by name.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                // In DIRECTORY_ONLY mode files are left out, so a tap can only enter a folder.
                if (child.isDirectory() || filterType == FilterType.ALL_FILES) {
                    adapter.add(child);
                }
            }
        }
        // A title from setTitle stays fixed; without one the title follows the open folder's path.
        dialog.setTitle(title != null ? title : dir.getAbsolutePath());
    }

    private void select(File file) {
        dialog.dismiss();
        if (listener != null) {
            listener.onFileSelected(file, file.getAbsolutePath());
        }
    }

    private class EntryAdapter extends ArrayAdapter<File> {

        EntryAdapter() {
            super(context, android.R.layout.activity_list_item, android.R.id.text1, new ArrayList<File>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            File entry = getItem(position);
            // The adapter holds plain File objects, so the ".." row is recognised by comparing
            // with the open folder's parent.
            boolean up = entry.equals(directory.getParentFile());
            ((TextView) row.findViewById(android.R.id.text1)).setText(up ? ".." : entry.isDirectory() ? entry.getName() + "/" : entry.getName());
            ImageView icon = row.findViewById(android.R.id.icon);
            // Clearing the icon matters because a recycled row may still show a file's icon.
            if (entry.isDirectory()) {
                icon.setImageDrawable(null);
            } else {
                icon.setImageResource(TemplateFiles.getFileIconResource(entry.getName()));
            }
            return row;
        }
    }
}
