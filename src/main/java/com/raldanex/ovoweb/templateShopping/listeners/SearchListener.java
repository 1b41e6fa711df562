/*
 * Callback that receives the changed search query string.
 */
package com.raldanex.ovoweb.templateShopping.listeners;

public interface SearchListener {
    void onQueryChanged(String query);
}
