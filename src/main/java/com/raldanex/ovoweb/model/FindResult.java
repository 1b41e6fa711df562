/*
 * Holds the state of one find-and-replace pass. currentIndex points into matchPositions and starts
 * at 0. removeCurrent keeps the later offsets valid as the text grows or shrinks during
 * replacement.
 */
package com.raldanex.ovoweb.model;

import java.util.LinkedList;

/**
 * Matches of one find in the editor's page text: their start offsets, the searched length, the
 * selected match and the replacement text. searchPattern is the regex the find used, and isRegex
 * tells whether the replacement is a regex replacement or literal text.
 */
public class FindResult {
    public LinkedList<Integer> matchPositions;
    public int matchLength;
    /**
     * Starts at 0. After removeCurrent on the first match it can be -1, which waits for the
     * caller's next step.
     */
    public int currentIndex;
    public boolean isReplace, isRegex;
    public String searchPattern;
    public String replacement;

    public FindResult(LinkedList<Integer> matchPositions, int matchLength, boolean isReplace, String searchPattern, String replacement, boolean isRegex) {
        this.matchPositions = matchPositions;
        this.matchLength = matchLength;
        this.isReplace = isReplace;
        this.searchPattern = searchPattern;
        this.replacement = replacement;
        this.isRegex = isRegex;
    }

    public int getMatchCount() {
        return matchPositions.size();
    }

    public boolean hasNext() {
        return currentIndex + 1 < getMatchCount();
    }

    public boolean hasPrevious() {
        return currentIndex > 0;
    }

    /**
     * Drops the replaced match and moves the later ones by the change in length. The index is left
     * so that the caller's nextMatch lands on the following match, or, after the last one,
     * previousMatch lands on the one before.
     */
    public void removeCurrent() {
        // Example: positions [10, 30, 50], matchLength 3, replacement "abcde", current index 1.
        // The shift is 2 and the list becomes [10, 52]. The index drops to 0, so the next match is
        // 52. Removing the last match leaves the index equal to the new size.
        int shift = replacement.length() - matchLength;
        matchPositions.remove(currentIndex);
        for (int i = currentIndex; i < matchPositions.size(); i++) {
            matchPositions.set(i, matchPositions.get(i) + shift);
        }
        if (currentIndex < matchPositions.size()) {
            currentIndex--;
        }
    }
}
