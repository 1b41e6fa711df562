/*
 * Charset and output path for one text resource held by PageSaver.
 */
package com.raldanex.ovoweb.webpage.archive;

public class SavedResource {

    public String charset;
    public String path;

    public SavedResource(String charset, String path) {
        this.charset = charset;
        this.path = path;
    }

}
