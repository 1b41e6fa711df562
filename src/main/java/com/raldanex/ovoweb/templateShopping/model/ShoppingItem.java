/*
 * Holds one product's text fields, price and timestamp, and orders items by the numeric value of
 * their price string. setPriceLabel turns the raw price into display text, and getRelativeTime
 * shows the timestamp as a distance from now in the largest whole unit.
 */
package com.raldanex.ovoweb.templateShopping.model;

import com.raldanex.ovoweb.templateShopping.adapter.SortedItemAdapter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

public class ShoppingItem implements SortedItemAdapter.Item, Serializable, Comparable {

    private String category, description, summary, title, thumbnail, link, price, priceLabel;
    private long timestamp;
    private boolean featured;

    /**
     * Compares parsed float values, so "9.5" sorts before "10" even though it comes after it as
     * text.
     */
    public int compareByPrice(ShoppingItem shoppingItem) {
        if (this.getPriceValue() < shoppingItem.getPriceValue()) {
            return -1;
        } else if (this.getPriceValue() > shoppingItem.getPriceValue()) {
            return 1;
        }
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int compareTo(Object o) {
        // Casts the argument, so comparing with anything other than a ShoppingItem throws
        // ClassCastException.
        return compareByPrice((ShoppingItem) o);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setPriceLabel(String priceLabel) {
        // Trims first, so " 0 " and "" both become "Free"; any other value, including "0.00", gets
        // a "$" prefix, so "12" gives "$12". The argument must not be null.
        priceLabel = priceLabel.trim();
        this.priceLabel = (priceLabel.equalsIgnoreCase("0") || priceLabel.isEmpty()) ? "Free" : "$" + priceLabel;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setSummary(String summary) {
        this.summary = summary.trim();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getPriceValue() {
        // Parses on every call; a null price throws NullPointerException and non-numeric text
        // throws NumberFormatException.
        return Float.valueOf(price);
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPrice() {
        return price;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isFeatured() {
        return featured;
    }

    public String getRelativeTime() {
        String ret = "";
        int fromNow = 0, seconds;

        // Epoch milliseconds do not depend on the time zone, so timestamp must also be in epoch
        // milliseconds.
        long now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();

        // A negative delta means the timestamp is in the future; fromNow records that before the
        // sign is dropped.
        long delta = now - timestamp;

        if(delta < 0) {
            fromNow = 1;
        }

        delta = Math.abs(delta);

        seconds = (int) (delta / 1000);
        int minutes = (int) (delta / (60 * 1000));
        int hours = (int) (delta / (60 * 60 * 1000));
        // Each unit truncates the same delta, and the checks below use the largest non-zero one.
        // For example, 90,000 ms gives 90 seconds and 1 minute, so the result is "1 minute(s)
        // ago"; a timestamp 2 hours ahead gives "2 hour(s) from now " with a trailing space.
        int days = (int) (delta / (24 * 60 * 60 * 1000));

        if(days > 0)
        {
            if(fromNow != 0) {
                ret = days + " day(s) from now ";
            }
            else {
                ret = days + " day(s) ago";
            }
        }
        else if(hours > 0)
        {
            if(fromNow != 0) {
                ret = hours + " hour(s) from now ";
            }
            else {
                ret = hours + " hour(s) ago";
            }
        }
        else if(minutes > 0)
        {
            if(fromNow != 0) {
                ret = minutes + " minute(s) from now ";
            }
            else {
                ret = minutes + " minute(s) ago";
            }
        }
        else if(seconds > 0)
        {
            if(fromNow != 0) {
                ret = seconds + " second(s) from now ";
            }
            else {
                ret = seconds + " second(s) ago";
            }
        }
        else if(seconds == 0)
        {
            // Under one second in either direction, the text is "just now".
            ret = "just now";
        }

        return ret;
    }
}
