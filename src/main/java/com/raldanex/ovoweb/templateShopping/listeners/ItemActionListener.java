/*
 * Callbacks for one item's actions: cart toggle, share, description toggle, opening its link and
 * purchase, each given the tapped view.
 */
package com.raldanex.ovoweb.templateShopping.listeners;

import android.view.View;

import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;

public interface ItemActionListener {
    void toggleSelection(ShoppingItem item, View view);

    void share(ShoppingItem item, View view);

    void toggleDescription(ShoppingItem item, View view);

    void openLink(ShoppingItem item, View view);

    void purchase(ShoppingItem item, View view);
}
