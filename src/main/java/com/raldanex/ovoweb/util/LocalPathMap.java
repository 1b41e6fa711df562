package com.raldanex.ovoweb.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The path map of a project folder: it maps the path a file would have at the top of the
 * project to where the file really lies, so a page that names "style.css" finds "css/style.css".
 */
public class LocalPathMap {
    public static Map<String, String> build(Context context, String baseLocation) {
        Map<String, String> paths = new HashMap<>();
        if (baseLocation != null) collect(new File(baseLocation), new File(baseLocation), paths);
        return paths;
    }

    private static void collect(File base, File dir, Map<String, String> paths) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) collect(base, file, paths);
            else if (!paths.containsKey(new File(base, file.getName()).getAbsolutePath())) paths.put(new File(base, file.getName()).getAbsolutePath(), file.getAbsolutePath());
        }
    }
}
