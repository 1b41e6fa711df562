package com.raldanex.ovoweb.templateShopping.categoryFeed;

import android.os.Parcel;
import android.util.SparseBooleanArray;

import java.util.List;

/**
 * A group whose items can be checked; subclasses decide how a selection affects the other items.
 */
public abstract class CheckedGroup extends Group {

    private final SparseBooleanArray checked = new SparseBooleanArray();

    public CheckedGroup(String title, List items) {
        super(title, items);
    }

    protected CheckedGroup(Parcel in) {
        super(in);
    }

    public abstract void selectExclusive(int position, boolean select);

    public boolean isChecked(int position) {
        return checked.get(position);
    }

    public void setChecked(int position, boolean check) {
        if (check) {
            selectExclusive(position, true);
        } else {
            uncheckChild(position);
        }
    }

    public void checkChild(int position) {
        checked.put(position, true);
    }

    public void uncheckChild(int position) {
        checked.delete(position);
    }

    public void clearChecked() {
        checked.clear();
    }
}
