/*
 * Cuts the text into pages once, in the constructor, and keeps them with the index of the shown
 * page. The editor writes its text back with savePage before moving, and getAllText joins the
 * pages to rebuild the whole document. Cut pages keep their closing newline, so joining needs no
 * separator.
 */
package com.raldanex.ovoweb.editor;

import android.content.Context;

import com.raldanex.ovoweb.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a long text into pages of about CHARS_PER_PAGE characters, cut after a line break, so the
 * editor holds one page at a time. With the page system switched off the whole text is one page.
 */
public class PageSystem {
    static final int CHARS_PER_PAGE = 20000;

    private final PageListener listener;
    private final List<String> pages = new ArrayList<>();
    private int currentPage = 0;

    public interface PageListener {
        /**
         * The shown page changed, so a find made on the old page no longer applies.
         */
        void onFindDismissed(int page);
    }

    public PageSystem(Context context, PageListener listener, String text) {
        this.listener = listener;
        int start = 0;
        if (AppSettings.getPageSystem(context)) {
            int end;
            // Cuts only while more than CHARS_PER_PAGE characters remain, at the first newline
            // from the page's 20000th character on, so every page but the last has at least that
            // many. Example: 50000 characters with newlines at 20500 and 41000 give pages 0 to
            // 20500, 20501 to 41000, and the last 8999 characters.
            while (text.length() - start > CHARS_PER_PAGE && (end = text.indexOf('\n', start + CHARS_PER_PAGE - 1)) != -1) {
                pages.add(text.substring(start, end + 1));
                start = end + 1;
            }
        }
        // There is always at least one page, even for empty text, so getMaxPage is never below 0.
        pages.add(text.substring(start));
    }

    public String getCurrentPageText() {
        return pages.get(currentPage);
    }

    /**
     * goToPage doesn't save, so the page's text must be stored here before turning or its changes
     * are lost.
     */
    public void savePage(String text) {
        pages.set(currentPage, text);
    }

    public void previousPage() {
        goToPage(currentPage - 1);
    }

    public void nextPage() {
        goToPage(currentPage + 1);
    }

    public void goToPage(int page) {
        // Out-of-range pages are clamped, and the listener is told even when the page stays the
        // same, as with previousPage on page 0.
        currentPage = Math.max(0, Math.min(page, getMaxPage()));
        listener.onFindDismissed(currentPage);
    }

    /**
     * The whole text, with the given text in place of the current page.
     */
    public String getAllText(String currentPageText) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            builder.append(i == currentPage ? currentPageText : pages.get(i));
        }
        return builder.toString();
    }

    public boolean hasPreviousPage() {
        return currentPage > 0;
    }

    public boolean hasNextPage() {
        return currentPage < getMaxPage();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxPage() {
        return pages.size() - 1;
    }

    /**
     * Lines before the current page, so line numbers go on across pages.
     */
    public int getStartingLine() {
        // Each cut page ends in a newline, so counting newlines on the earlier pages gives the
        // lines before this one.
        int lines = 0;
        for (int i = 0; i < currentPage; i++) {
            String page = pages.get(i);
            for (int c = 0; c < page.length(); c++) {
                if (page.charAt(c) == '\n') lines++;
            }
        }
        return lines;
    }
}
