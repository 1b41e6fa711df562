/*
 * Converts between character offsets, scroll positions and visual lines of a text Layout, and
 * numbers wrapped lines by paragraph. The static helpers assume equal line heights.
 * computeLineNumbers must run before indexOfLineNumber or the getters, which read its arrays.
 */
package com.raldanex.ovoweb.util;

import android.text.Layout;
import android.text.TextUtils;

import androidx.core.widget.NestedScrollView;

@SuppressWarnings("ConstantConditions")
public class LineUtils {
    private boolean [] paragraphStarts;
    private int [] lineNumbers;

    /**
     * Returns the first line whose running character total exceeds offset, or countLines if none
     * does; with 10-character lines and offset 25, the totals 10, 20, 30 give 2.
     */
    public static int linesFitting(int offset, int countLines, Layout layout) {
        int charCount = 0;
        int fit = 0;
        for (; fit < countLines; ++fit) {
            charCount += layout.getLineEnd(fit) - layout.getLineStart(fit);
            if (charCount > offset) {
                break;
            }
        }
        return fit;
    }

    public static int getYAtLine(NestedScrollView scrollView, int lineCount, int line) {
        return (scrollView.getChildAt(0).getHeight() / lineCount) * line;
    }

    public static int getLastVisibleLine(NestedScrollView scrollView, int childHeight, int lineCount, int offset) {
        // With scrollY 500, offset 500, lineCount 100 and childHeight 2000, this gives 50.
        int line = ((scrollView.getScrollY() + offset) * lineCount) / childHeight;
        if (line > lineCount) {
            line = lineCount;
        }
        return line;
    }

    public static int getFirstVisibleLine(NestedScrollView scrollView, int childHeight, int lineCount) {
        int line = (scrollView.getScrollY() * lineCount) / childHeight;
        if (line < 0) {
            line = 0;
        }
        return line;
    }

    public int indexOfLineNumber(int lineNumber) {
        for (int i = 0; i < lineNumbers.length; ++i) {
            if (lineNumber == lineNumbers[i])
                return i;
        }
        // A missing number also yields 0.
        return 0;
    }

    public void computeLineNumbers(int startingLine, int countLines, Layout layout, String textStr) {
        boolean[] lineBreak = new boolean[countLines];
        paragraphStarts = new boolean[countLines];
        lineNumbers = new int[countLines];
        int lineNumber = startingLine;
        if (TextUtils.isEmpty(textStr)) {
            // Empty text sets only index 0, numbered 1 whatever startingLine is, so countLines
            // must be at least 1.
            paragraphStarts[0] = false;
            lineNumbers[0] = 1;
        } else {
            for (int i = 0; i < countLines; ++i) {
                lineBreak[i] = textStr.charAt(layout.getLineEnd(i) - 1) == '\n';
                if (lineBreak[i]) {
                    // mark the first line after the previous line break
                    int j;
                    for (j = i - 1; j > -1 && !lineBreak[j]; --j) {
                    }
                    // j stops at the previous newline-ending line or -1, so j + 1 is this
                    // paragraph's first line.
                    paragraphStarts[j + 1] = true;
                }
            }
            paragraphStarts[countLines - 1] = true;
            for (int i = 0; i < paragraphStarts.length; ++i) {
                // The increment comes first, so the first paragraph gets startingLine + 1.
                if (paragraphStarts[i])
                    ++lineNumber;
                lineNumbers[i] = lineNumber;
            }
        }
    }

    public boolean[] getParagraphStarts() {
        return paragraphStarts;
    }

    public int[] getLineNumbers() {
        return lineNumbers;
    }
}
