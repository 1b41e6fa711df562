/*
 * Shows the product list and drives its loading. onResume registers for changes in the shared
 * shopping preferences and calls loadFeed, which shows a loading placeholder unless a feed is
 * already on screen, then runs FeedCheckTask to decode the stored feed off the main thread. With
 * no stored feed, refresh starts ShoppingService when a network is connected; otherwise
 * showLoadError shows an error view with a retry button, or a toast. A stored feed goes into a
 * GoodsFeedView, which showFeed adds to the container. Later writes of feed data or of a non-zero
 * error code arrive through onSharedPreferenceChanged, which reloads or reports the failure.
 */
package com.raldanex.ovoweb.templateShopping.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.services.ShoppingService;
import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.templateShopping.goods.GoodsFeedView;
import com.raldanex.ovoweb.templateShopping.listeners.FeedStateListener;
import com.raldanex.ovoweb.templateShopping.listeners.SearchListener;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.widgets.ErrorStateView;
import com.raldanex.ovoweb.widgets.LoadingGhostView;

public class ShoppingListFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, SearchView.OnQueryTextListener, FeedStateListener, SearchListener {

    /**
     * showingFeed becomes true only after showFeed has placed the feed view; clear and
     * showErrorState reset it, and loadFeed checks it before putting up the placeholder.
     */
    private boolean userVisible, showingFeed;

    protected ViewGroup container;
    protected GoodsFeedView feedView;

    public static ShoppingListFragment newInstance() {
        return new ShoppingListFragment();
    }


    /*
     * Fragment Lifecycle override methods
     */

    @Override
    public void onResume() {
        SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Passing the error-code key makes the task report whether a failure code is stored.
        loadFeed("shopping_error_code");

        if (feedView != null) {
            feedView.restoreState("shopping_key");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        if (feedView != null) {
            feedView.saveState("shopping_key");
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The only host; each state (loading, error or feed) replaces all of its children.
        this.container = new FrameLayout(getActivity());
        this.container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this.container;
    }

    private class FeedCheckTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute; it is null when nothing is stored.
         */
        ShoppingFeed feed;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
            feed = loadSavedFeed(prefs);
            // True only when a key was given and the int stored under it is non-zero; a null key,
            // as from loadInitialFeed, always gives false.
            return strings[0] != null && (prefs.getInt(strings[0], 0) != 0);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean hasErrorCode) {
            if (getActivity() == null) {
                return;
            }

            // With no stored feed, refresh either starts the service or takes the offline path
            // through showLoadError.
            if (feed == null) {
                refresh();
            } else {
                // The view is not added to the container here; showFeed does that.
                if (feedView == null) {
                    // Passes this fragment in as a listener, so the view can call back into
                    // showFeed, refresh and the search callbacks.
                    feedView = new GoodsFeedView(getContext(), ShoppingListFragment.this, feed);
                } else {
                    feedView.setFeed(feed);
                }
            }
        }
    }

    protected Integer getNewArticleCount(SharedPreferences prefs) {
        // Reads the count of new articles; gives 0 when the key is absent.
        return prefs.getInt("general_no_of_shopping_articles", 0);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        if (feedView != null) {
            feedView.onQuerySubmit(s);
        }
        // Returning false lets SearchView run its default submit handling after the feed view has
        // seen the query.
        return false;
    }

    @Override
    public void showLoadError() {
        // With no feed view yet there is nothing to keep on screen, so a full error view replaces
        // the container; otherwise the list stays and a toast appears only while the fragment is
        // visible.
        if (feedView == null) {
            showErrorState();
        } else if (isVisible()) {
            ToastUtils.show(getContext(), "No Internet Connection");
        }
        if (feedView != null) {
            // Stops the refresh indicator whichever branch ran.
            feedView.stopRefreshing();
        }
    }

    /**
     * Without a feed view, this starts a new load with a null key, which reads no error code.
     */
    @Override
    public void showFeed() {
        if (feedView != null) {
            container.removeAllViews();
            container.addView(feedView);
            showingFeed = true;
        } else {
            loadInitialFeed();
        }
    }

    public void loadInitialFeed() {
        loadFeed(null);
    }

    /**
     * Returns null when nothing is stored, which FeedCheckTask takes as the signal to fetch
     * through refresh.
     */
    protected ShoppingFeed loadSavedFeed(SharedPreferences prefs) {
        String feedString = prefs.getString("shopping_feed_data_key", null);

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
                parcel.recycle();
            }

            // Precondition: the bundle must hold a ShoppingFeed under this key, or the cast
            // throws.
            return (ShoppingFeed) bundle.getSerializable("shopping_feed_items");
        }
        return null;
    }


    @Override
    public boolean onQueryTextChange(String s) {
        if (feedView != null) {
            feedView.onQueryChange(s);
        }
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    @Override
    public void refresh() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Offline means no active network, or one that is not connected or not available; each of
        // these cases goes to showLoadError instead of starting the service.
        if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected() || !connectivityManager.getActiveNetworkInfo().isAvailable()) {
            showLoadError();
        } else {
            Intent refreshIntent = new Intent(getContext(), ShoppingService.class);
            // The service runs on its own; this fragment learns the outcome only through the feed
            // data and error code keys watched in onSharedPreferenceChanged.
            getContext().startService(refreshIntent);
        }
    }

    @Override
    public void onQueryChanged(String s) {
        if (feedView != null) {
            feedView.search(s);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    public void loadFeed(String key) {
        // A feed that is already displayed stays on screen during a reload; otherwise the loading
        // placeholder is shown first.
        if (!showingFeed) {
            clear();
        }

        new FeedCheckTask().execute(key);
    }

    @Override
    public void clear() {
        LoadingGhostView loadingView = new LoadingGhostView(getContext());
        container.removeAllViews();
        container.addView(loadingView);

        showingFeed = false;
    }

    @Override
    public boolean isFeedShown() {
        return showingFeed;
    }

    private void showErrorState() {
        ErrorStateView errorView = new ErrorStateView(getContext());
        Button errorButton = errorView.findViewById(R.id.errorStateButton);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry puts the placeholder back before refresh, so a second failure with no feed
                // view replaces it with a new error view.
                clear();
                refresh();
            }
        });
        container.removeAllViews();
        container.addView(errorView);
        showingFeed = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("shopping_feed_data_key")) {
            // Reloads with the error-code key, so the task also reads the stored failure code.
            loadFeed("shopping_error_code");
            if (isVisible() && getUserVisibleHint()) {
                // For example, a stored count of 3 gives "3 new template(s)", 0 gives "no new
                // article", and a negative count keeps "no new template".
                int newArticles = getNewArticleCount(sharedPreferences);
                String message = "no new template";
                if (newArticles == 0) {
                    message = "no new article";
                } else if (newArticles > 0) {
                    message = newArticles + " new template(s)";
                }
                ToastUtils.show(getContext(), message);
            }

            if (feedView != null) {
                feedView.stopRefreshing();
            }
        }
        // The service writes a new non-zero error code each time a load fails.
        if (key.equals("shopping_error_code") && sharedPreferences.getInt(key, 0) != 0) {
            showLoadError();
        }
    }
}
