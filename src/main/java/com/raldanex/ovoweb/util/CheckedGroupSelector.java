/*
 * Wraps a CheckedGroup and forwards checking, unchecking and clearing of items to it by index.
 */
package com.raldanex.ovoweb.util;

import com.raldanex.ovoweb.templateShopping.categoryFeed.CheckedGroup;

public class CheckedGroupSelector {

    private CheckedGroup group;
    /**
     * Set once in the constructor and not refreshed when items are later checked or cleared
     * through this class.
     */
    private int selectedIndex;

    public CheckedGroupSelector(CheckedGroup group) {
        this.group = group;
        selectedIndex = findCheckedIndex();
    }

    /**
     * Scans items in order and returns the first checked index, so with several checked items the
     * lowest wins; with none checked, or no items, it returns 0.
     */
    public int findCheckedIndex() {
        for (int i = 0; i < group.getItems().size(); i++) {
            if (group.isChecked(i)) {
                return i;
            }
        }
        return 0;
    }

    public void setItemChecked(boolean checked, int i) {
        group.setChecked(i, checked);
    }

    public boolean isItemChecked(int i) {
        return group.isChecked(i);
    }

    public void clearChecked() {
        group.clearChecked();
    }

}
