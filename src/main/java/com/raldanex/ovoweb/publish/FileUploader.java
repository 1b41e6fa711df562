/*
 * Walks a local folder recursively and stores each file through an FTP client that is already
 * connected and logged in. Each remote path is built from the trimmed base folder plus the
 * relative path below it.
 */
package com.raldanex.ovoweb.publish;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads a local folder, with its subfolders, over a connected FTP or FTPS client.
 */
public class FileUploader {

    private FileUploader() {}

    /**
     * Puts the files of localParentDir into remoteDir/remoteParentDir ("" for remoteDir itself),
     * making the subfolders as it goes. A file the server refuses ends the upload with its reply.
     */
    public static void uploadDirectory(FTPClient client, String remoteDir, String localParentDir,
                                       String remoteParentDir) throws IOException {
        client.setFileType(FTP.BINARY_FILE_TYPE);
        File[] files = new File(localParentDir).listFiles();
        if (files == null) throw new IOException("Cannot read " + localParentDir);
        // Trailing slashes are cut so that parts join with one slash: remoteDir "/site/" with
        // remoteParentDir "css" gives "/site/css", and remoteDir "/" gives "" so files land at
        // "/name".
        String remoteParent = remoteDir.replaceAll("/+$", "")
                + (remoteParentDir.isEmpty() ? "" : "/" + remoteParentDir);
        for (File file : files) {
            String remotePath = remoteParent + "/" + file.getName();
            if (file.isDirectory()) {
                // The reply is not checked, so a folder that already exists does not stop the
                // upload.
                client.makeDirectory(remotePath);
                // remoteDir stays the same on every level; only the relative part grows, for
                // example "css" and then "css/img".
                uploadDirectory(client, remoteDir, file.getPath(), remoteParentDir.isEmpty()
                        ? file.getName() : remoteParentDir + "/" + file.getName());
            } else {
                try (InputStream in = new FileInputStream(file)) {
                    if (!client.storeFile(remotePath, in)) {
                        throw new IOException(client.getReplyString().trim());
                    }
                }
            }
        }
    }
}
