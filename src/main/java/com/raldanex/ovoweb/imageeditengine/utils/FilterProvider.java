/*
 * Lists one ImageFilter per name in PhotoProcessing.FILTERS, using the index as the type so it
 * matches the matrix table.
 */
package com.raldanex.ovoweb.imageeditengine.utils;

import com.raldanex.ovoweb.imageeditengine.filter.PhotoProcessing;
import com.raldanex.ovoweb.imageeditengine.model.ImageFilter;

import java.util.ArrayList;

/**
 * The filters offered in the filter list, in order.
 */
public class FilterProvider {

    public ArrayList<ImageFilter> getFilters() {
        ArrayList<ImageFilter> filters = new ArrayList<>();
        // A new list is built on each call, so previews set on it are not shared.
        for (int type = 0; type < PhotoProcessing.FILTERS.length; type++) {
            filters.add(new ImageFilter(PhotoProcessing.FILTERS[type], type));
        }
        return filters;
    }
}
