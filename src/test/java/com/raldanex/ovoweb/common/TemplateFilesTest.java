/*
 * Checks that TemplateFiles can round-trip a project folder. packTemplate writes the project under
 * ovoweb_template in the app's files directory, and the result does not begin with the zip "PK"
 * marker. extractTemplate then restores the same text files, subfolders included. packTemplate and
 * unzipFile return an empty string on success and "An error occurred" on failure. Each test gets
 * its own TemporaryFolder for project and output folders.
 */
package com.raldanex.ovoweb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.raldanex.ovoweb.util.TemplateFiles;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TemplateFilesTest {
    /**
     * JUnit makes a new folder before each test and deletes it after. The rule covers only tmp,
     * not the application's files directory.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packedProjectIsEncryptedAndExtractsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // packTemplate needs ovoweb_template to exist already. The second test leaves it out and
        // expects the error string.
        new File(context.getFilesDir(), "ovoweb_template").mkdirs();
        File project = tmp.newFolder("project");
        FileUtils.write(new File(project, "index.html"), "<h1>Hi</h1>", StandardCharsets.UTF_8);
        FileUtils.write(new File(project, "css/style.css"), "h1{color:red}", StandardCharsets.UTF_8);

        // The third argument becomes the pack's file name, space included.
        assertEquals("", TemplateFiles.packTemplate(context, project.getPath(), "My page"));
        File packed = new File(context.getFilesDir(), "ovoweb_template/My page");
        // Not readable as a plain zip ("PK").
        assertNotEquals("PK", new String(FileUtils.readFileToByteArray(packed), 0, 2, StandardCharsets.ISO_8859_1));

        File out = tmp.newFolder("out");
        // extractTemplate takes the path of the packed file and a target folder, and recreates
        // nested folders such as css inside it.
        assertEquals("", TemplateFiles.extractTemplate(context, packed.getPath(), out));
        assertEquals("<h1>Hi</h1>", FileUtils.readFileToString(new File(out, "index.html"), StandardCharsets.UTF_8));
        assertEquals("h1{color:red}", FileUtils.readFileToString(new File(out, "css/style.css"), StandardCharsets.UTF_8));
    }

    @Test
    public void packingWithoutTheProjectsFolderReportsAnError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File project = tmp.newFolder("project");
        FileUtils.write(new File(project, "index.html"), "<h1>Hi</h1>", StandardCharsets.UTF_8);

        assertEquals("An error occurred", TemplateFiles.packTemplate(context, project.getPath(), "My page"));
        // A failed pack must not leave a partial file behind.
        assertFalse(new File(context.getFilesDir(), "ovoweb_template/My page").exists());
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name resolves one level above target, to tmp's root. unzipFile must refuse
            // it instead of writing there.
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write(1);
        }
        File target = tmp.newFolder("target");
        assertEquals("An error occurred", TemplateFiles.unzipFile(zip, target));
        // Besides the error string, the file must not exist beside target.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
}
