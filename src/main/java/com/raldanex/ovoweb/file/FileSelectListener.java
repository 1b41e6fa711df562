/*
 * Receives the chooser's pick once, after its dialog has closed.
 */
package com.raldanex.ovoweb.file;

import java.io.File;

public interface FileSelectListener {
    /**
     * @param file the picked file or folder
     * @param path its absolute path
     */
    void onFileSelected(File file, String path);
}
