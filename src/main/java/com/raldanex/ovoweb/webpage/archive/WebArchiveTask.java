/*
 * Reads a saved page archive as a MIME multipart message. It then decodes every single-body part
 * that has a Content-Location and passes the bytes, the MIME type and the charset to one
 * PageSaver. The saver's finish is called only after the last part. The subclass callbacks are
 * posted to the main looper: onPageSaved after a full save, onError with the exception's text
 * after any failure.
 */
package com.raldanex.ovoweb.webpage.archive;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.dom.Entity;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.dom.SingleBody;
import org.apache.james.mime4j.dom.field.ContentTypeField;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a web archive in MHTML form (what WebView.saveWebArchive writes) on its own thread and
 * hands every part to a PageSaver for outDir; the page is named after the archive's Subject, its
 * title. The callbacks run on the main thread.
 */
public abstract class WebArchiveTask extends Thread {

    private final File archiveFile;
    private final File outDir;
    /**
     * The handler is bound to the main looper, so the abstract callbacks can touch views even
     * though run executes on this thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebArchiveTask(File archiveFile, File outDir) {
        this.archiveFile = archiveFile;
        this.outDir = outDir;
    }

    public abstract void onPageSaved(String name);

    public abstract void onError(String message);

    @Override
    public void run() {
        try (InputStream in = new FileInputStream(archiveFile)) {
            DefaultMessageBuilder builder = new DefaultMessageBuilder();
            // A value of -1 lifts mime4j's line and header length limits, so long lines in
            // archived HTML or very long URLs do not stop the parse.
            builder.setMimeEntityConfig(MimeConfig.custom().setMaxLineLen(-1).setMaxHeaderLen(-1).build());
            // Parts are decoded here, quoted-printable ones by QuotedPrintableDecoder.
            builder.setContentDecoding(false);
            Message message = builder.parseMessage(in);
            // A body that is not multipart has no resources to save, so it is reported like any
            // other failure.
            if (!(message.getBody() instanceof Multipart)) {
                throw new IOException("Not a web archive");
            }

            PageSaver saver = new PageSaver(outDir);
            for (Entity part : ((Multipart) message.getBody()).getBodyParts()) {
                Field location = part.getHeader().getField("Content-Location");
                // Nested multiparts and parts without a Content-Location are skipped, because the
                // saver needs an address to file each resource under.
                if (!(part.getBody() instanceof SingleBody) || location == null) {
                    continue;
                }
                byte[] data;
                try (InputStream body = ((SingleBody) part.getBody()).getInputStream()) {
                    data = IOUtils.toByteArray(body);
                }
                if ("quoted-printable".equalsIgnoreCase(part.getContentTransferEncoding())) {
                    data = QuotedPrintableDecoder.decodeQuotedPrintable(data);
                } else if ("base64".equalsIgnoreCase(part.getContentTransferEncoding())) {
                    // Base64.decode throws IllegalArgumentException on bad input, which the outer
                    // catch turns into onError. Other transfer encodings keep their bytes as read.
                    data = Base64.decode(data, Base64.DEFAULT);
                }
                // A null from decoding counts as a malformed part and aborts the whole archive,
                // not just that part.
                if (data == null) {
                    throw new IOException("Malformed part " + location.getBody());
                }
                ContentTypeField type = (ContentTypeField) part.getHeader().getField("Content-Type");
                // Parts with no Content-Type or no charset parameter are passed on as UTF-8.
                String charset = type == null ? null : type.getCharset();
                saver.saveResource(data, part.getMimeType(), charset == null ? "UTF-8" : charset, location.getBody().trim());
            }

            // With no Subject header, the archive's file name becomes the page name.
            final String title = message.getSubject() == null ? archiveFile.getName() : message.getSubject();
            saver.finish(title);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPageSaved(title);
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e.toString());
                }
            });
        }
    }
}
