package com.zhihu.matisse.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the Matisse gallery picker screen (Matisse is not served): lists the image files in
 * the device's Pictures and DCIM folders by name; tapping one returns its path.
 */
public class MatisseActivity extends ListActivity {
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        // Lists only files directly inside these two folders, not their subfolders, unlike the
        // library's picker, which reads the device's media store.
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            if (files == null) continue;
            for (File file : files) {
                if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
                    paths.add(file.getAbsolutePath());
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ArrayList<String> selection = new ArrayList<>();
        selection.add(paths.get(position));
        // Gives back one path and no content URIs, unlike the library, which can return several
        // picks with their URIs.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selection));
        finish();
    }
}
