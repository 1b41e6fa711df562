/*
 * Serializable container for a list of shopping items plus optional key/value data and groups; the
 * fragments store it in preferences as a parcelled bundle. count is kept up to date by addItem,
 * merge, removeItem and clear rather than read from the list, so items set through setItems are
 * not counted. setValues adds the map's keys to keys, which only grows.
 */
package com.raldanex.ovoweb.templateShopping.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

public class ShoppingFeed implements Serializable {

    private TreeSet<String> keys;
    private ArrayList<ShoppingItem> items;

    private HashMap<String, String> values;
    private HashMap<String, TreeSet<String>> groups;
    private int count = 0;
    private int nonce;

    public ShoppingFeed() {
        setItems(new ArrayList<>());
        keys = new TreeSet<>();
        nonce = new Random().nextInt(1000);
    }

    public int getCount() {
        return count;
    }

    public ShoppingItem getItem(int position) {
        return getItems().get(position);
    }

    /**
     * A null feed is ignored; otherwise its items are appended in order and count grows by their
     * number, so 3 items merged with 2 gives 5.
     */
    public void merge(ShoppingFeed feed) {
        if (feed == null) {
            return;
        }
        getItems().addAll(feed.getItems());
        int newGoods = feed.getItems().size();
        count += newGoods;
    }

    public void addItem(ShoppingItem item) {
        items.add(item);
        count++;
    }

    public void setItems(ArrayList<ShoppingItem> items) {
        this.items = items;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
        keys.addAll(values.keySet());
    }

    public List<ShoppingItem> getItems() {
        return items;
    }

    public void removeItem(ShoppingItem item) {
        // Removes only the first item with an equal price value; the break ends the loop right
        // after the removal, which keeps the for-each iterator from failing on the changed list.
        for (ShoppingItem stored : items) {
            if (stored.getPriceValue() == item.getPriceValue()) {
                items.remove(stored);
                count--;
                break;
            }
        }
    }

    public void setGroups(HashMap<String, TreeSet<String>> groups) {
        this.groups = groups;
    }

    public TreeSet<String> getKeys() {
        return keys;
    }

    /**
     * Moves the item to the end: the first item with the same price is removed, then this one is
     * appended. If no item matched, count still ends one higher.
     */
    public void updateItem(ShoppingItem old) {
        removeItem(old);
        addItem(old);
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    public HashMap<String, TreeSet<String>> getGroups() {
        return groups;
    }

    public void clear() {
        items.clear();
        count = 0;
    }
}
