/*
 * Shows the saved cart. LoadFeedTask decodes a Base64 parcelled bundle, stored under
 * "shopping_saved_feed_data_key" in the private shopping preferences, off the main thread into
 * feed. It then puts a CartView, or an EmptyCartView when there are no items, into the FrameLayout
 * built in onCreateView. showView swaps in a CheckOutView and sets currentView; while it is set,
 * load tasks return early and resume and pause go to that view. showEmptyView clears currentView
 * again, and a change to the saved-data key reloads while the listener is registered.
 */
package com.raldanex.ovoweb.templateShopping.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.templateShopping.goods.CartView;
import com.raldanex.ovoweb.templateShopping.goods.CheckOutView;
import com.raldanex.ovoweb.templateShopping.goods.EmptyCartView;

public class ShoppingFeedFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Written by LoadFeedTask's background step and read in showView, getItemsQuery and
     * onPostExecute; it is null until the first load finishes.
     */
    private ShoppingFeed feed;

    protected ViewGroup container;
    protected CartView feedView;
    /**
     * Non-null only between showView and showEmptyView; it decides whether lifecycle calls and
     * loads act on the cart or on the checkout view.
     */
    protected CheckOutView currentView;

    public static ShoppingFeedFragment newInstance() {
        return new ShoppingFeedFragment();
    }


    /*
     * Fragment Lifecycle override methods
     */

    @Override
    public void onResume()  {
        // onPause takes the same branch on currentView, so the listener is only registered and
        // unregistered while no checkout view is shown.
        if (currentView == null) {
            SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(this);
            // Reloads on every resume so that changes made while paused are shown.
            reloadFeed();

            if (feedView != null) {
                feedView.restoreLayoutState("shopping_key");
            }
        } else {
            currentView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (currentView == null) {
            SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
            prefs.unregisterOnSharedPreferenceChangeListener(this);

            if (feedView != null) {
                feedView.saveLayoutState("shopping_key");
            }
        } else {
            currentView.pause();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new FrameLayout is the only host; every state swap empties it and adds one child.
        this.container = new FrameLayout(getActivity());
        this.container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this.container;
    }


    /**
     * Never returns null: with no stored string it returns a new empty feed, which LoadFeedTask
     * turns into the empty view.
     */
    protected ShoppingFeed loadFeed(SharedPreferences prefs) {
        String feedString = prefs.getString("shopping_saved_feed_data_key", null);

        if (feedString != null) {
            // The feed is stored as a Base64-encoded parcelled bundle
            Parcel parcel = Parcel.obtain();
            Bundle bundle = null;

            try {
                byte[] bytes = Base64.decode(feedString, Base64.DEFAULT);
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                bundle = parcel.readBundle(getClass().getClassLoader());
            } finally {
                // Recycled in finally so the pooled parcel is returned even when decoding throws.
                parcel.recycle();
            }

            // Precondition: the stored bundle holds a ShoppingFeed under this key; any other type
            // makes the cast throw.
            return (ShoppingFeed) bundle.getSerializable("shopping_saved_feed_items");
        }
        return new ShoppingFeed();
    }

    public void showView(CheckOutView view) {
        currentView = view;

        // Requires a finished load: feed is dereferenced here, so calling this before LoadFeedTask
        // has set it throws.
        view.loadCartUrl(feed.getItems());
        container.removeAllViews();
        container.addView(view);

        if (feedView != null) {
            feedView.deselectAll();
        }
    }

    public void reloadFeed() {
        new LoadFeedTask().execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void showEmptyView() {
        EmptyCartView emptyView = new EmptyCartView(getContext());
        currentView = null;
        // Also clears the static checkout URL held by CheckOutView, so a later checkout starts
        // without it.
        CheckOutView.checkOutUrl = null;
        container.removeAllViews();
        container.addView(emptyView);
    }

    /**
     * Builds a query value from each item price in list order. For example, prices "10" and "5.5"
     * give "10 5.5 ", which is trimmed to "10 5.5" and becomes "10%205.5"; a null feed or an empty
     * list gives "".
     */
    public String getItemsQuery() {
        StringBuilder queryBuilder = null;

        if (feed != null) {
            queryBuilder = new StringBuilder();
            for (ShoppingItem item : feed.getItems()) {
                queryBuilder.append(item.getPrice()).append(" ");
            }
        }

        // Join the values with URL-encoded spaces
        return queryBuilder != null ? queryBuilder.toString().trim().replaceAll("\\s+","%20") : "";
    }

    private class LoadFeedTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Returning false tells onPostExecute to leave the container alone while a checkout
            // view is on screen.
            if (currentView != null) {
                return false;
            }
            SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
            feed = loadFeed(prefs);
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean showFeed) {
            // The fragment may be detached by the time the load finishes, and without an activity
            // there is no context to build views.
            if (getActivity() == null) {
                return;
            }
            if (getActivity() != null && showFeed) {
                if (feed == null || feed.getItems().size() == 0) {
                    // Sets the static cart count on ShoppingActivity to zero to match the empty
                    // cart.
                    ShoppingActivity.itemsInCart = 0;
                    showEmptyView();
                    return;
                }
                // The cart view is built once and afterwards only given the new feed, so the same
                // instance keeps receiving saveLayoutState and restoreLayoutState.
                if (feedView == null) {
                    feedView = new CartView(getContext(), feed);
                } else {
                    feedView.setFeed(feed);
                }
                container.removeAllViews();
                container.addView(feedView);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the saved-data key triggers a reload; other keys in this preference file are
        // ignored.
        if (key.equals("shopping_saved_feed_data_key")) {
            reloadFeed();
        }
    }
}
