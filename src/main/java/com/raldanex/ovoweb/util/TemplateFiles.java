/*
 * Moves site templates between folders, zip archives and AES-encrypted archive files, and adds
 * small file helpers for icons, listings, deletion and Base64. packTemplate zips a folder and
 * encrypts the zip into the app's files directory. extractTemplate reverses this: it decrypts a
 * bundled asset or a plain file into a temporary zip, then unpacks it. unzipFile and unzipAsync
 * unpack plain zips, the async one on its own thread reporting through ProgressListener. Every
 * extraction routes entry names through resolveEntryFile, and String-returning methods report
 * success as an empty string and any failure as a fixed message.
 */
package com.raldanex.ovoweb.util;

import android.content.Context;
import android.util.Base64OutputStream;

import com.raldanex.ovoweb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class TemplateFiles {

    /**
     * Paths in this list are opened from the app's assets by extractTemplate; any other path is
     * read from the file system.
     */
    private static String[] bundledPaths = new String[]{"data/data_1", "data/data_2", "data/data_3", "data/data_4", "data/data_5"};

    /**
     * The extension is lowercased before matching, so "Index.HTML" maps to the HTML icon; a name
     * with no extension yields an empty string and the unknown icon.
     */
    public static int getFileIconResource(String fileName) {
        String ext = org.apache.commons.io.FilenameUtils.getExtension(fileName).toLowerCase();

        switch (ext) {
            case "html":
            case "htm":
                return R.drawable.file_type_html;
            case "css":
                return R.drawable.file_type_css;
            case "js":
                return R.drawable.file_type_js;
            case "svg":
                return R.drawable.file_type_svg;
            case "zip":
                return R.drawable.file_type_zip;
            case "jpg":
            case "jpeg":
                return R.drawable.file_type_jpg;
            case "png":
                return R.drawable.file_type_png;
            case "mp3":
                return R.drawable.file_type_mp3;
            case "mp4":
                return R.drawable.file_type_mp4;
            case "txt":
                return R.drawable.file_type_txt;
            case "pdf":
                return R.drawable.file_type_pdf;
            case "json":
                return R.drawable.file_type_json;
            default:
                return R.drawable.file_type_unknown;
        }
    }

    /**
     * In unzipAsync these callbacks run on the worker thread, not the caller's: onProgress with
     * values up to 99 after each entry, then onComplete, or onError on an IOException.
     */
    public interface ProgressListener {
        void onComplete();
        void onProgress(int progress);
        void onError(Exception e);
    }

    /**
     * Returns "" on success and "An error occurred" on any exception; files already written to
     * destinationDir before a failure stay there.
     */
    public static String extractTemplate(Context context, String fullPath, File destinationDir) {
        try {
            InputStream is = null;
            // Exact string match against bundledPaths decides between the asset manager and a
            // FileInputStream.
            if (Arrays.asList(bundledPaths).contains(fullPath)) {
                is = context.getAssets().open(fullPath);
            } else {
                is = new FileInputStream(fullPath);
            }
            // The temporary decrypted zip lives under the app's files directory and is deleted
            // only after a successful extraction.
            File tempFile = new File(context.getFilesDir() + "/ovoweb_template/temp/");
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
            }
            Cipher cipher = Cipher.getInstance("AES");
            // The key bytes come from the class name of the path object, the same expression
            // packTemplate uses to encrypt, so both sides must change together for archives to
            // stay readable.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fullPath.getClass().getName().getBytes(), "AES"));
            OutputStream os = new CipherOutputStream(new FileOutputStream(tempFile), cipher);
            org.apache.commons.io.IOUtils.copy(is, os);
            is.close();
            // Closing the cipher stream writes the final decrypted block, so it must happen before
            // the temporary file is reopened as a zip.
            os.close();

            // extract the decrypted zip
            InputStream tempStream = new FileInputStream(tempFile);
            ZipInputStream zin = new ZipInputStream(tempStream);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                // Throws IOException for entries that resolve outside destinationDir, which ends
                // the extraction through the catch below.
                File zipEntry = resolveEntryFile(destinationDir, ze.getName());
                if (ze.isDirectory()) {
                    zipEntry.mkdirs();
                } else {
                    zipEntry.getParentFile().mkdirs();
                    OutputStream extractOut = new FileOutputStream(zipEntry);
                    org.apache.commons.io.IOUtils.copy(zin, extractOut);
                    // Closing the entry before the output lets the next getNextEntry start cleanly
                    // at the following entry.
                    zin.closeEntry();
                    extractOut.close();
                }
            }
            zin.close();
            tempFile.delete();
            return "";
        } catch (Exception e) {
            return "An error occurred";
        }
    }

    /**
     * Unpacks straight into destinationDir, without the subfolder check unzipAsync applies, and
     * reports any IOException as the error string.
     */
    public static String unzipFile(File zipPath, File destinationDir) {
        try {
            ZipFile zip = new ZipFile(zipPath);
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = (ZipEntry) entries.nextElement();
                File destinationFile = resolveEntryFile(destinationDir, e.getName());
                if(e.isDirectory()) {
                    destinationFile.mkdirs();
                } else {
                    destinationFile.getParentFile().mkdirs();
                    InputStream is = zip.getInputStream(e);
                    OutputStream os = new FileOutputStream(destinationFile);
                    org.apache.commons.io.IOUtils.copy(is, os);
                    org.apache.commons.io.IOUtils.closeQuietly(is);
                    os.close();
                }
            }
            zip.close();
            return "";
        } catch (IOException e) {
            return "An error occurred";
        }
    }

    /**
     * Depth-first walk that returns only regular files; directories themselves are never in the
     * result.
     */
    public static List<File> listFilesRecursive(File templatePath) {
        ArrayList<File> files = new ArrayList<>();
        for (File file : templatePath.listFiles()) {
            if (file.isDirectory()) {
                files.addAll(listFilesRecursive(file));
            } else {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Writes the encrypted archive to ovoweb_template/fileName in the app's files directory, going
     * through a plain zip named ovo_temp first; returns "" or the error message.
     */
    public static String packTemplate(Context context, String fullPath, String fileName) {
        File templatePath = new File(fullPath);
        ArrayList<String> files = new ArrayList<>();
        // Relative paths are cut from absolute paths by the length of fullPath, so fullPath must
        // be absolute and match that prefix exactly.
        collectRelativePaths(fullPath, templatePath, files);
        if(!templatePath.exists()) {
            return "An error occurred";
        }
        try {
            File finalPath = new File(context.getFilesDir() + "/ovoweb_template/" + fileName);
            File tempPath = new File(context.getFilesDir() + "/ovoweb_template/" + "ovo_temp");
            OutputStream tempStream = new FileOutputStream(tempPath);
            ZipOutputStream zos = new ZipOutputStream(tempStream);
            // Favors speed over size when compressing.
            zos.setLevel(Deflater.BEST_SPEED);
            for(String file : files) {
                InputStream is = new FileInputStream(fullPath + File.separator + file);
                ZipEntry ze = new ZipEntry(file);
                zos.putNextEntry(ze);
                org.apache.commons.io.IOUtils.copy(is, zos);
                is.close();
            }
            // Closing the zip stream writes the archive's central directory, so it must come
            // before the temp file is read for encryption.
            zos.close();
            InputStream fullTempStream = new FileInputStream(tempPath);
            Cipher cipher = Cipher.getInstance("AES");
            // Same key expression as extractTemplate, which decrypts what is written here.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fullPath.getClass().getName().getBytes(), "AES"));
            OutputStream os = new CipherOutputStream(new FileOutputStream(finalPath), cipher);
            org.apache.commons.io.IOUtils.copy(fullTempStream, os);
            fullTempStream.close();
            // The plain temp zip is removed once its bytes are copied; on an earlier failure it
            // stays behind.
            tempPath.delete();
            os.close();
            return "";
        } catch (Exception e) {
            return "An error occurred";
        }
    }

    /**
     * Starts a new thread per call and returns at once; all results reach the caller only through
     * the listener.
     */
    public static void unzipAsync(final File zipPath, final File destinationDir, final TemplateFiles.ProgressListener listener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipFile zip = new ZipFile(zipPath);
                    Enumeration entries = zip.entries();
                    // Used as the divisor for progress; with zero entries the loop never runs, so
                    // no division happens and onComplete follows directly.
                    long numEntries = zip.size();
                    long currentEntry = 0;
                    // Opens the archive a second time to count its root directories before any
                    // file is written.
                    File extractDir = resolveExtractDir(zipPath, destinationDir);
                    while (entries.hasMoreElements()) {
                        ZipEntry e = (ZipEntry) entries.nextElement();
                        File destinationFile = resolveEntryFile(extractDir, e.getName());
                        if (e.isDirectory()) {
                            destinationFile.mkdirs();
                        } else {
                            destinationFile.getParentFile().mkdirs();
                            InputStream is = zip.getInputStream(e);
                            OutputStream os = new FileOutputStream(destinationFile);
                            org.apache.commons.io.IOUtils.copy(is, os);
                            org.apache.commons.io.IOUtils.closeQuietly(is);
                            os.close();
                        }
                        ++currentEntry;
                        // Progress is scaled to 99 so completion is signalled only by onComplete,
                        // e.g. with 4 entries the calls report 25, 50, 74 and 99.
                        listener.onProgress(Math.round(((0.0f + currentEntry) / (0.0f + numEntries)) * 99.0f));
                    }
                    listener.onComplete();
                    zip.close();
                } catch (IOException e) {
                    listener.onError(e);
                }
            }
        });
        t.start();
    }

    /**
     * Returns the target file for an entry, but throws IOException when its canonical path falls
     * outside baseDir, e.g. an entry named "../x".
     */
    private static File resolveEntryFile(File baseDir, String entryName) throws IOException {
        File file = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator keeps a sibling such as "/data/app2" from passing as inside the
        // base "/data/app"; the base itself is accepted.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    /**
     * Deletes children before their parent, since a directory must be empty to be removed; results
     * of delete are not checked.
     */
    public static void deleteRecursively(File file) {
        if(file.isDirectory()) {
            for(File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Appends each file's path with basePath cut off the front, descending into directories; paths
     * that are neither file nor directory add nothing.
     */
    private static void collectRelativePaths(String basePath, File file, ArrayList<String> collect) {
        if(file.isFile()) {
            String filePath = file.getAbsolutePath();
            // E.g. basePath "/x/site" and file "/x/site/css/a.css" give "/css/a.css", leading
            // separator included.
            String relativeString = filePath.substring(basePath.length(), filePath.length());
            collect.add(relativeString);
        } else if(file.isDirectory()) {
            for(String name : file.list()) {
                File newFile = new File(file, name);
                collectRelativePaths(basePath, newFile, collect);
            }
        }
    }

    /**
     * Reads the whole file in 8 KB chunks and returns its Base64 text built in memory.
     */
    public static String encodeBase64(File file) throws IOException {
        InputStream is = new FileInputStream(file.getAbsolutePath());
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Base64.DEFAULT breaks the output into lines, so the returned text contains line feeds.
        Base64OutputStream output64 = new Base64OutputStream(output, android.util.Base64.DEFAULT);

        while ((bytesRead = is.read(buffer)) != -1)
        {
            output64.write(buffer, 0, bytesRead);
        }
        // Closing the Base64 stream flushes the last partial group and its padding before the text
        // is read.
        output64.close();

        return output.toString();
    }

    // Extracts into a subfolder named after the archive when it has more than one top-level directory
    private static File resolveExtractDir(File zipPath, File destinationDir) throws IOException {
        ZipFile zip = new ZipFile(zipPath);
        Enumeration entries = zip.entries();

        // Only directory entries with no parent path count, e.g. "css/" counts but "css/img/" does
        // not.
        int numRootDirs = 0;
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            if(zipEntry.isDirectory()) {
                File f = new File(zipEntry.getName());
                if (f.getParent() == null) {
                    numRootDirs++;
                }
                if(numRootDirs > 1) {
                    // On the second root directory the target becomes a folder named after the
                    // archive with ".zip" removed, e.g. "site.zip" under destinationDir becomes
                    // destinationDir/site.
                    return new File(destinationDir.getAbsolutePath() + "/" + zipPath.getName().replace(".zip", ""));
                }
            }
        }
        // Archives with at most one root directory entry, or only file entries, unpack directly
        // into destinationDir.
        return destinationDir;
    }
}
