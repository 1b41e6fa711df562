/*
 * Turns an XML web archive into a folder of files: loadArchive parses the file, Base64-decodes the
 * text of each url element and pairs it with that element's parent, and saveArchive later reads
 * that parent's mimeType, textEncoding and data children and hands each resource to a PageSaver,
 * then finishes it. The urls and urlElements lists run in parallel, index for index, and saver is
 * created only in loadArchive, so loadArchive must run before saveArchive. Failures reach
 * subclasses through onError and a finished save through onPageSaved.
 */
package com.raldanex.ovoweb.webpage.archive;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class ArchiveReader {

    /**
     * Decoded URL strings, at the same indices as their resource elements in urlElements.
     */
    private ArrayList<String> urls;
    private ArrayList<Element> urlElements;

    private PageSaver saver;

    public ArchiveReader() {
        urls = new ArrayList<String>();
        urlElements = new ArrayList<Element>();
    }

    /**
     * Returns the Base64-decoded text of the first direct child named query whose first child is a
     * text node; a match without leading text is passed over. Gives null when nothing matches, or
     * after reporting to onError when decoding throws, as on invalid Base64.
     */
    private byte[] findDecodedChild(Element main, String query) {
        try {
            for (Node child = main.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (query.equals(child.getNodeName())) {
                    Node n = child.getFirstChild();
                    if (n instanceof Text) {
                        Text t = (Text) n;
                        return Base64.decode(t.getData(), Base64.DEFAULT);
                    }
                }
            }
        } catch (Exception e) {
            onError(e.toString());
            e.printStackTrace();
        }
        return null;
    }

    public abstract void onPageSaved(String fileName);

    /**
     * Returns true only when the file parses and every URL decodes; any failure goes to onError
     * and yields false.
     */
    public boolean loadArchive(File directory, File from) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs where the parser supports switching them off
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ignored) {
        }

        Document doc = null;

        saver = new PageSaver(directory);

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(new FileInputStream(from));

            NodeList nl = doc.getElementsByTagName("url");
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n instanceof Element) {
                    Element e = (Element) n;
                    NodeList list = e.getChildNodes();

                    for (int j = 0; j < list.getLength(); j++) {
                        Node gc = list.item(j);
                        // Each text node inside a url element adds one entry, so a URL split over
                        // several text nodes gives several entries.
                        if (gc instanceof Text) {
                            Text t = (Text) gc;
                            byte[] data = Base64.decode(t.getData(), Base64.DEFAULT);
                            String url = new String(data);
                            urls.add(url);
                            // The parent holds the sibling mimeType, textEncoding and data
                            // elements that saveArchive reads.
                            urlElements.add((Element) e.getParentNode());
                        }
                    }
                }
            }
        } catch (Exception e) {
            onError(e.toString());
            e.printStackTrace();
            doc = null;
        }

        return doc != null;
    }

    public abstract void onError(String error);

    /**
     * Resources without decodable data are skipped; a missing MIME type or encoding falls back to
     * text/html and UTF-8.
     */
    public boolean saveArchive(String fileName) {
        for (int index = 0; index < urls.size(); index++) {
            String url = urls.get(index);
            Element urlElement = urlElements.get(index);

            byte[] decodedBytes = findDecodedChild(urlElement, "mimeType");
            // new String without a charset decodes with the platform default.
            String mime = decodedBytes == null ? "text/html" : new String(decodedBytes);

            decodedBytes = findDecodedChild(urlElement, "textEncoding");
            String textEncoding = decodedBytes == null ? "UTF-8" : new String(decodedBytes);

            decodedBytes = findDecodedChild(urlElement, "data");
            if (decodedBytes == null)
                continue;
            saver.saveResource(decodedBytes, mime, textEncoding, url);
        }

        saver.finish(fileName);
        onPageSaved(fileName);
        return true;
    }

}
