package com.raldanex.ovoweb.templateShopping.categoryFeed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of parcelable items; a null list stays null across parceling and counts as zero.
 */
public class Group<T extends Parcelable> implements Parcelable {

    private List<T> items;
    private String title;

    @Override
    public String toString() {
        return "Group{" +
            "title='" + title + '\'' +
            ", items=" + items +
            '}';
    }

    public Group(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    protected Group(Parcel in) {
        title = in.readString();
        // A 0x01 flag means the list follows: its size, the first item's class, then the items.
        if (in.readByte() == 0x01) {
            int size = in.readInt();
            items = new ArrayList<T>(size);

            // the item class is written before the list to get its class loader
            in.readList(items, ((Class<T>) in.readSerializable()).getClassLoader());

        } else {
            // The writer puts a size of 0 after the 0x00 flag.
            in.readInt();
            items = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        if (items == null) {
            dest.writeByte((byte) (0x00));
            dest.writeInt(0);
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(items.size());
            // The reader takes the class loader from this class and uses it for every item in the
            // list. An empty list has no first item and no item to load, so Object stands in.
            dest.writeSerializable(items.isEmpty() ? Object.class : items.get(0).getClass());
            dest.writeList(items);
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

}
