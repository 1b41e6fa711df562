package com.raldanex.ovoweb.webEditor;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds files by name in a project folder and its subfolders.
 */
public class FileFinder {
    public static void collectMatchingPaths(String baseDir, String fileName, ArrayList<String> out) {
        File[] files = new File(baseDir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) collectMatchingPaths(file.getAbsolutePath(), fileName, out);
            else if (file.getName().equals(fileName)) out.add(file.getAbsolutePath());
        }
    }
}
