/*
 * A single-selection check group whose items are strings; it keeps its own title, list and a count
 * taken from the list's size when it is built.
 */
package com.raldanex.ovoweb.templateShopping.categoryFeed;

import java.util.ArrayList;
import java.util.List;

public class CheckedMenuItem extends SingleCheckGroup {

    private String title;
    private ArrayList<String> items = new ArrayList<>();
    private int count = 0;

    public CheckedMenuItem(String title, ArrayList<String> items) {
        super(title, items);
        this.title = title;
        this.items = items;
        // getCount returns this fixed size, so later changes to the list leave it unchanged; a
        // null list throws NullPointerException here.
        this.count = items.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    public ArrayList<String> getStringItems() {
        return items;
    }

    @Override
    public List getItems() {
        return getStringItems();
    }

}
