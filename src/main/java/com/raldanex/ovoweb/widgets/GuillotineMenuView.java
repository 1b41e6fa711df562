/*
 * Shows a menu of shopping categories in a list, with a hamburger icon turned by 90 degrees, and
 * fills the list from a feed stored in shared preferences. loadItems starts LoadItemsTask. Its
 * onPreExecute opens the preferences on the main thread. Its doInBackground turns the stored
 * Base64 string back into a Bundle and collects the feed's keys, plus "Free", into a sorted set.
 * Its onPostExecute wraps a CategoryAdapter in a SlideAnimator, shows the list and hides the
 * progress wheel. The adapter gets whatever listener setGuillotineMenuListener has stored by the
 * time onPostExecute runs.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.templateShopping.adapter.CategoryAdapter;
import com.raldanex.ovoweb.templateShopping.adapter.CategoryAdapter.CategorySelectionListener;
import com.raldanex.ovoweb.templateShopping.adapter.SlideAnimator;
import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;

import java.util.ArrayList;
import java.util.TreeSet;

public class GuillotineMenuView extends LinearLayout {
    private RecyclerView recyclerView;
    private View hamburger;
    private CategorySelectionListener menuListener;
    private ProgressWheel progressWheel;

    public GuillotineMenuView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.shopping_guillotine, this);
        // Inflating with this view as the root returns this view itself, so these parameters size
        // the menu to fill its FrameLayout parent.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recyclerView = view.findViewById(R.id.guillotine_listview);
        hamburger = view.findViewById(R.id.guillotine_hamburger);
        progressWheel = view.findViewById(R.id.progress_wheel);
        hamburger.setRotation(90);
    }

    public void loadItems() {
        new LoadItemsTask().execute();
    }

    private class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {
        SharedPreferences prefs;
        /**
         * A TreeSet keeps the names sorted and drops duplicates, so a feed key "Free" appears only
         * once.
         */
        TreeSet<String> items;

        @Override
        protected void onPreExecute() {
            prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            items = new TreeSet<>();
            Bundle bundle;
            String base64Items = prefs.getString("shopping_feed_data_key", null);
            // "Free" is always listed, even when no feed is stored.
            items.add("Free");
            if (base64Items != null) {
                // the stored feed is a Base64-encoded marshalled Bundle
                Parcel parcel = Parcel.obtain();
                try {
                    byte[] bytes = Base64.decode(base64Items, Base64.DEFAULT);
                    parcel.unmarshall(bytes, 0, bytes.length);
                    // unmarshall leaves the read position at the end of the data, so it is reset
                    // to 0 before the Bundle is read.
                    parcel.setDataPosition(0);
                    bundle = parcel.readBundle(getClass().getClassLoader());
                } finally {
                    // The parcel goes back to the pool only after the Bundle has been read from
                    // it.
                    parcel.recycle();
                }
                ShoppingFeed feed = (ShoppingFeed) bundle.getSerializable("shopping_feed_items");
                // A missing feed entry leaves "Free" as the only category.
                if (feed != null)
                    items.addAll(feed.getKeys());
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list copies the set in sorted order, and menuListener is read at this point.
            CategoryAdapter adapter = new CategoryAdapter(getContext(), menuListener, new ArrayList<>(items));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setVisibility(VISIBLE);
            SlideAnimator<RecyclerView.ViewHolder> animatedAdapter = new SlideAnimator<>(adapter, recyclerView);
            recyclerView.setAdapter(animatedAdapter);
            // The wheel is hidden only after the adapter is in place.
            progressWheel.setVisibility(GONE);
        }
    }

    public View getGuillotineHamburger() {
        return hamburger;
    }

    public void setGuillotineMenuListener(CategorySelectionListener menuListener) {
        this.menuListener = menuListener;
    }
}
