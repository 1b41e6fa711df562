package com.raldanex.ovoweb.util;

import android.text.Layout;
import android.text.TextUtils;

import androidx.core.widget.NestedScrollView;

@SuppressWarnings("ConstantConditions")
public class PagingHelper {
    private boolean [] paragraphStarts;
    private int [] pageForLine;

    public static int linesFitting(int totalChars, int countLines, Layout layout) {
        int charCount = 0;
        int fit = 0;
        for (; fit < countLines; ++fit) {
            charCount += layout.getLineEnd(fit) - layout.getLineStart(fit);
            if (charCount > totalChars) {
                break;
            }
        }
        return fit;
    }

    public static int scaledChildHeight(NestedScrollView webview, int totalLines, int pageCount) {
        return (webview.getChildAt(0).getHeight() / totalLines) * pageCount;
    }

    public static int getScrollPosition(NestedScrollView webview, int childHeight, int pageCount, int offset) {
        int scrollPos = ((webview.getScrollY() + offset) * pageCount) / childHeight;
        if (scrollPos > pageCount) {
            scrollPos = pageCount;
        }
        return scrollPos;
    }

    public static int getCurrentScrollPosition(NestedScrollView webview, int childHeight, int pageCount) {
        int scrollPos = (webview.getScrollY() * pageCount) / childHeight;
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        return scrollPos;
    }

    public int indexOfPage(int indexOfWindow) {
        for (int i = 0; i < pageForLine.length; ++i) {
            if (indexOfWindow == pageForLine[i])
                return i;
        }
        return 0;
    }

    public void computePages(int countPages, int countLines, Layout layout, String textStr) {
        boolean[] lineBreak = new boolean[countLines];
        paragraphStarts = new boolean[countLines];
        pageForLine = new int[countLines];
        int currentPage = countPages;
        if (TextUtils.isEmpty(textStr)) {
            paragraphStarts[0] = false;
            pageForLine[0] = 1;
        } else {
            for (int i = 0; i < countLines; ++i) {
                lineBreak[i] = textStr.charAt(layout.getLineEnd(i) - 1) == '\n';
                if (lineBreak[i]) {
                    // mark the first line after the previous line break
                    int j;
                    for (j = i - 1; j > -1 && !lineBreak[j]; --j) {
                    }
                    paragraphStarts[j + 1] = true;
                }
            }
            paragraphStarts[countLines - 1] = true;
            for (int i = 0; i < paragraphStarts.length; ++i) {
                if (paragraphStarts[i])
                    ++currentPage;
                pageForLine[i] = currentPage;
            }
        }
    }

    public boolean[] getParagraphStarts() {
        return paragraphStarts;
    }

    public int[] getPageForLine() {
        return pageForLine;
    }
}
