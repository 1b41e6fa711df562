/*
 * A checked group in which selecting a child first unchecks every child from 0 to getCount() - 1
 * and then checks the chosen position; writing to and reading from a parcel is left to the
 * superclass.
 */
package com.raldanex.ovoweb.templateShopping.categoryFeed;

import android.os.Parcel;

import java.util.List;

public class SingleCheckGroup extends CheckedGroup {

    public SingleCheckGroup(String title, List items) {
        super(title, items);
    }

    protected SingleCheckGroup(Parcel in) {
        super(in);
    }

    /**
     * CREATOR reads through the protected constructor, so objects restored from a parcel are
     * SingleCheckGroup instances with the exclusive selection.
     */
    public static final Creator<SingleCheckGroup> CREATOR = new Creator<SingleCheckGroup>() {
        @Override
        public SingleCheckGroup createFromParcel(Parcel in) {
            return new SingleCheckGroup(in);
        }

        @Override
        public SingleCheckGroup[] newArray(int size) {
            return new SingleCheckGroup[size];
        }
    };

    @Override
    public void selectExclusive(int position, boolean select) {
        // A call with select false changes nothing.
        if (select) {

            // uncheck every child, then check only the selected one
            for (int i = 0; i < getCount(); i++) {
                uncheckChild(i);
            }

            checkChild(position);

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
