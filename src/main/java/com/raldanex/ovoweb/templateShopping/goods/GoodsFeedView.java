/*
 * Shows a shopping catalog in a swipe-to-refresh RecyclerView and handles the card actions the
 * adapter reports back: cart toggling, sharing, opening demos, purchasing and expanding
 * descriptions. The constructor fills the adapter from the given catalog and attaches a scroll
 * pager. Each page request runs a background task that fetches the next slice of template names
 * for the current category and merges the result into that same catalog, and the adapter is then
 * refilled from it. Search and text filtering also read the shared catalog, and the presenter is
 * told when to show the feed, refresh, clear or report a load error. Cart contents and list scroll
 * state are kept in shared preferences as Base64 strings of marshalled Bundle parcels.
 */
package com.raldanex.ovoweb.templateShopping.goods;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.binding.RecyclerSwipeBinding;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.adapter.ProductAdapter;
import com.raldanex.ovoweb.templateShopping.adapter.SlideAnimator;
import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.templateShopping.listeners.FeedStateListener;
import com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener;
import com.raldanex.ovoweb.templateShopping.loader.ListingLoader;
import com.raldanex.ovoweb.util.DrawableUtils;
import com.raldanex.ovoweb.util.SpanUtils;
import com.raldanex.ovoweb.util.ShopHost;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.util.UrlBuilder;
import com.raldanex.ovoweb.util.ViewAnimations;
import com.raldanex.ovoweb.widgets.BottomBaseDialogFragment;
import com.raldanex.ovoweb.widgets.paging.ScrollPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class GoodsFeedView extends RelativeLayout implements ItemActionListener {

    /**
     * Preferences file for the layout manager state written by saveState and read by restoreState;
     * cart and catalog data go to a different preferences file.
     */
    private static String feedPrefsName = "goods_feed_prefs";
    /**
     * Bundle key under which the layout manager's saved state is stored inside the encoded parcel.
     */
    private static String layoutStateKey = "goods_parcelable_data";

    // Number of templates loaded per page
    private static final int ITEMS_PER_PAGE = 4;

    /**
     * Orders items by ascending price value, e.g. prices 5 and 12 give -1, 12 and 5 give 1, and
     * equal prices give 0; the comparator is handed to ProductAdapter.
     */
    private static final Comparator<ShoppingItem> priceComparator = new Comparator<ShoppingItem>() {

        public int compareByPrice(@NonNull ShoppingItem left, @NonNull ShoppingItem right) {

            int comparison = 0;
            if (left.getPriceValue() < right.getPriceValue()) {

                comparison = -1;

            } else if (left.getPriceValue() > right.getPriceValue()) {

                comparison = 1;

            }

            return comparison;

        }

        @Override
        public int compare(ShoppingItem left, ShoppingItem right) {

            return compareByPrice(left, right);
        }
    };

    /**
     * Inflated layout; its recyclerView and swipeRefreshLayout are used by almost every method
     * below.
     */
    private RecyclerSwipeBinding binding;
    /**
     * Replaced on each search, so keep using the field rather than a captured copy.
     */
    private ScrollPager scrollPager;
    private ProductAdapter adapter;
    /**
     * Shared catalog that setFeed, toggleSelection, search and PageTask all mutate in place, while
     * filterFeed and the tasks read from it.
     */
    private ShoppingFeed catalog;
    private FeedStateListener presenter;

    /**
     * presenter and catalog are assigned before initView because initView reads the catalog and
     * replaceItems queries the presenter.
     */
    public GoodsFeedView(Context context, FeedStateListener presenter, ShoppingFeed catalog) {
        super(context);

        this.presenter = presenter;
        this.catalog = catalog;

        initView(catalog);
    }

    // Helper: serialize a ShoppingFeed to Base64 and write to shared preferences
    private void saveFeed(ShoppingFeed feed, String itemsKey, String prefsKey) {
        // The feed is stored as a Serializable, so reading it back requires the same itemsKey, as
        // saveCartItem does.
        Bundle bundle = new Bundle();
        bundle.putSerializable(itemsKey, feed);

        Parcel parcel = Parcel.obtain();
        String encoded = null;
        try {
            // The Bundle is flattened into the parcel, and marshall yields its raw bytes, which
            // are Base64 encoded because SharedPreferences holds strings.
            bundle.writeToParcel(parcel, 0);
            org.apache.commons.io.output.ByteArrayOutputStream buffer = new org.apache.commons.io.output.ByteArrayOutputStream();
            org.apache.commons.io.IOUtils.write(parcel.marshall(), buffer);
            encoded = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            // Silently ignore
        } finally {
            // Recycling in finally returns the parcel to the pool even when writing throws.
            parcel.recycle();
        }

        // If encoding failed, encoded stays null and whatever was stored before under prefsKey is
        // left as it was.
        if (encoded != null) {
            SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefsKey, encoded);
            editor.apply();
        }
    }

    // Helper: replace adapter items and show the feed if it is not shown yet
    private void replaceItems(List<ShoppingItem> items) {
        // All adapter items are swapped in one edit transaction instead of being added one by one.
        adapter.edit().replaceAll(items).commit();

        // The feed is put in place only when the presenter is not showing it already.
        if (!presenter.isFeedShown()) {
            presenter.showFeed();
        }
    }

    private void initView(ShoppingFeed catalog) {

        // Attaching to this view makes the inflated layout its child.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.goods_feed_view, this, true);
        adapter = new ProductAdapter(getContext(), priceComparator, this);
        adapter.setRecyclerView(binding.recyclerView);

        binding.recyclerView.setHasFixedSize(true);

        // The layout manager is chosen from the display rotation before any items or adapter are
        // set.
        setupLayoutManager();

        replaceItems(catalog.getItems());

        // The RecyclerView gets the SlideAnimator wrapping the adapter, not the adapter itself.
        final SlideAnimator slideAnimator = new SlideAnimator<>(adapter, binding.recyclerView);

        binding.recyclerView.setAdapter(slideAnimator);

        binding.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only asks the presenter to refresh; the spinner stays on until
                // stopRefreshing or saveState turns it off.
                presenter.refresh();
            }
        });

        setupPaging();
    }

    private void setupPaging() {

        // Attaches a pager to the list; search detaches it and calls this again, so a single pager
        // stays attached.
        scrollPager = ScrollPager.attach(binding.recyclerView);

        // Each requested page starts its own PageTask with the page number the pager supplies.
        scrollPager.setPageListener(new ScrollPager.PageListener() {
            @Override
            public void onLoadPage(int page) {
                // Load the requested page of items in the background
                new PageTask(page).execute();
            }
        });
    }

    private void setupLayoutManager() {

        WindowManager windowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Rotation 0 or 180 gives a one-column list, 90 or 270 a two-column staggered grid; any
        // other value returns early and keeps the current layout manager.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        RecyclerView.LayoutManager layoutManager;

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                layoutManager = new LinearLayoutManager(getContext());
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                // This gap strategy lets the grid move items between its two columns to fill gaps
                // left by cards of different heights.
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                ((StaggeredGridLayoutManager) layoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                break;
            default:
                return;
        }

        binding.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The spinner is turned off only if it is currently showing.
     */
    public void stopRefreshing() {
        if (binding.swipeRefreshLayout.isRefreshing())
            binding.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The catalog object is emptied and merged rather than replaced, so everything holding the
     * same reference sees the new content; the adapter is refilled from the new feed's items.
     */
    public void setFeed(ShoppingFeed shoppingFeed) {

        catalog.clear();
        catalog.merge(shoppingFeed);
        replaceItems(shoppingFeed.getItems());
    }

    // Add or remove the item in the saved cart and persist the cart to shared preferences
    protected void saveCartItem(ShoppingItem item) {
        SharedPreferences prefs = getContext().getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
        String encoded = prefs.getString("shopping_saved_feed_data_key", null);

        ShoppingFeed feed = null;
        if (encoded != null) {
            Parcel parcel = Parcel.obtain();
            try {
                byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
                parcel.unmarshall(bytes, 0, bytes.length);
                // After unmarshall the read position sits at the end of the data, so it is rewound
                // before reading the Bundle.
                parcel.setDataPosition(0);
                // This class's loader is passed so the Bundle can resolve the serialized
                // ShoppingFeed class.
                Bundle bundle = parcel.readBundle(this.getClass().getClassLoader());
                feed = (ShoppingFeed) bundle.getSerializable("shopping_saved_feed_items");
            } finally {
                parcel.recycle();
            }
        }

        if (feed == null) {
            feed = new ShoppingFeed();
        }

        if (item.isFeatured()) {
            feed.updateItem(item);
        } else {
            feed.removeItem(item);
        }

        saveFeed(feed, "shopping_saved_feed_items", "shopping_saved_feed_data_key");
    }

    /**
     * Add items to cart, called after the cart icon is clicked
     *
     * @param shoppingItem the card item to toggle
     * @param v view to be animated
     */

    @Override
    public void toggleSelection(@NonNull ShoppingItem shoppingItem, @NonNull View v) {

        // Items labelled "Free", in any letter case, cannot enter the cart; purchase opens their
        // page instead.
        if (shoppingItem.getPriceLabel().equalsIgnoreCase("Free")) {

            ToastUtils.show(getContext(), "Can't add free items to cart, Click \"Expand Text\" and download");
            return;

        }
        // The view is expected to be the cart icon image, since it is cast to AppCompatImageView.
        AppCompatImageView imageView = (AppCompatImageView) v;

        int drawable = 0;
        int color = 0;

        // The featured flag doubles as the in-cart marker, so toggling flips it and adjusts the
        // shared static cart counter.
        if (shoppingItem.isFeatured()) {//remove item from cart
            shoppingItem.setFeatured(false);
            ShoppingActivity.itemsInCart--;

            // The theme-aware getColor overload exists from API 23; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

                color = getContext().getResources().getColor(R.color.aluminium, null);
            else
                color = getContext().getResources().getColor(R.color.aluminium);

            drawable = R.drawable.ic_grocery_store_border;


        } else {//add item to cart shopping bag
            shoppingItem.setFeatured(true);
            ShoppingActivity.itemsInCart++;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                color = getContext().getResources().getColor(R.color.colorAccent, null);
            else
                color = getContext().getResources().getColor(R.color.colorAccent);

            drawable = R.drawable.ic_grocery_store_black;

        }


        // The icon pulses while switching to the chosen outline or filled drawable and tint.
        ViewAnimations.pulseImage(imageView, drawable, color);

        ((ShoppingActivity) getContext()).refreshBadge();

        // The catalog copy is updated so filtering and paging keep the new flag, and then the cart
        // is persisted.
        catalog.updateItem(shoppingItem);
        saveCartItem(shoppingItem);

    }

    public void search(final String query) {

        // The presenter and catalog are cleared before the pager is rebuilt and the search task
        // starts.
        presenter.clear();
        catalog.clear();

        // The old pager is detached from its target list before setupPaging attaches a new one.
        ScrollPager.detach(scrollPager.getTarget());

        setupPaging();

        new SearchTask(query).execute();

    }

    @Override
    public void share(@NonNull ShoppingItem shoppingItem, @NonNull View v) {

        ViewAnimations.pulse(v);

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shoppingItem.getLink() + " : " + shoppingItem.getCategory());

        // Sharing opens through a bottom sheet chooser instead of starting the intent directly.
        BottomBaseDialogFragment.show(((AppCompatActivity) getContext()), getRootView(), intent, "Share via");
    }

    /**
     * Filters from the whole catalog on every query change, so deleting characters brings items
     * back.
     */
    public boolean onQueryChange(String search) {

        stopRefreshing();

        ShoppingFeed filteredFeed = filterFeed(search);

        // The filter text is handed to the adapter only when something matches; with no matches
        // the list just empties.
        if (filteredFeed.getItems().size() > 0)
            adapter.setFilterText(search);

        replaceItems(filteredFeed.getItems());

        // Jumps back to the top so the first match is visible after the list changes.
        binding.recyclerView.scrollToPosition(0);

        return true;
    }

    /**
     * Expand or collapse a card text view
     *
     * @param shoppingItem shopping card item
     * @param v button view
     */

    @Override
    public void toggleDescription(@NonNull ShoppingItem shoppingItem, @NonNull View v) {

        // Finds the card holding the clicked button; its popup_menu visibility decides between
        // collapse and expand.
        View container = binding.recyclerView.findContainingItemView(v);
        View menu = container.findViewById(R.id.popup_menu);

        TextView description = menu.findViewById(R.id.description);

        // Any state other than GONE counts as expanded, so an INVISIBLE menu is collapsed too.
        if (menu.getVisibility() != View.GONE) {

            Drawable vector = DrawableUtils.getDrawable(getContext(), R.drawable.ic_arrow_down);
            DrawableCompat.setTint(vector, Color.parseColor("#5A6378"));
            ViewAnimations.pulseText((TextView) v, vector, "Expand text");
            ViewAnimations.collapse(menu);
            // After collapsing, the list scrolls to this card's position so it stays on screen.
            int position = binding.recyclerView.getChildAdapterPosition(container);
            binding.recyclerView.scrollToPosition(position);

        } else {

            Drawable vector = DrawableUtils.getDrawable(getContext(), R.drawable.ic_arrow_up);
            DrawableCompat.setTint(vector, Color.parseColor("#5A6378"));
            ViewAnimations.pulseText((TextView) v, vector, "Close text");
            // Image tags are removed before rendering, e.g. "<img src=a>Nice theme" becomes "Nice
            // theme".
            String htmlFormattedTitle = shoppingItem.getTitle().replaceAll("<img.+?>", "");

            // The mode-based fromHtml exists from API 24; older versions use the single-argument
            // overload.
            Spanned formattedTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(htmlFormattedTitle, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlFormattedTitle);
            String price;
            String summary = shoppingItem.getSummary();

            // A summary of "0" or empty shows "not applicable"; any other value, such as "49",
            // shows "$49".
            if (summary.equalsIgnoreCase("0") || summary.isEmpty())
                price = "not applicable";
            else
                price = "$" + shoppingItem.getSummary();

            // TextUtils.concat keeps the spans from the parsed HTML, and SpanUtils then styles the
            // combined text.
            CharSequence styled = SpanUtils.applySpans(
                    TextUtils.concat(
                            new SpannableStringBuilder("Exclusive License (removes a template from our inventory): "
                                    + price + "\n\n"),
                            formattedTitle),
                    getContext()
            );
            description.setText(styled);
            // LinkMovementMethod makes links in the description clickable.
            description.setMovementMethod(LinkMovementMethod.getInstance());

            // The font size preference must hold a numeric string, e.g. "16" sets the text to
            // 16sp.
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("shopping_font_size", "")));
            ViewAnimations.expand(menu);

        }
    }

    /**
     * Submitting is reported as not handled; filtering is done as the query changes.
     */
    public boolean onQuerySubmit(String s) {
        return false;
    }

    @Override
    public void openLink(@NonNull ShoppingItem shoppingItem, @NonNull View v) {
        // The category field holds the demo URL here; an empty value means there is no demo.
        String demoUrl = shoppingItem.getCategory();

        if (demoUrl.isEmpty()) {
            ToastUtils.show(getContext(), "Template has no live demo");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(demoUrl));
            BottomBaseDialogFragment.show((AppCompatActivity) getContext(), getRootView(), intent, "Select Browser");
        }
    }

    /**
     * Serialization runs on a new thread while pausing and spinner cleanup continue right away on
     * the caller's thread.
     */
    public void saveState(final String layoutStateItemsKey) {

        new Thread() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // onSaveInstanceState gives a Parcelable snapshot of the list's scroll position.
                bundle.putParcelable(layoutStateKey, binding.recyclerView.getLayoutManager().onSaveInstanceState());

                Parcel parcel = Parcel.obtain();
                String encoded = null;
                try {
                    bundle.writeToParcel(parcel, 0);
                    org.apache.commons.io.output.ByteArrayOutputStream buffer = new org.apache.commons.io.output.ByteArrayOutputStream();
                    org.apache.commons.io.IOUtils.write(parcel.marshall(), buffer);
                    encoded = Base64.encodeToString(buffer.toByteArray(), Base64.DEFAULT);
                } catch (IOException e) {
                    // Silently ignore
                } finally {
                    parcel.recycle();
                }

                if (encoded != null) {
                    // Layout state goes into the feedPrefsName file under the caller's key, so
                    // restoreState must use the same key.
                    SharedPreferences prefs = getContext().getSharedPreferences(feedPrefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(layoutStateItemsKey, encoded);
                    editor.apply();
                }

                // The catalog is stored in the cart preferences file, under keys separate from the
                // saved cart.
                saveFeed(catalog, "shopping_feed_items", "shopping_feed_data_key");
            }
        }.start();

        // The adapter is paused without waiting for the background save to finish.
        adapter.pause();

        // The refreshing spinner is stopped and its cache and animation cleared.
        if (binding.swipeRefreshLayout != null) {
            binding.swipeRefreshLayout.setRefreshing(false);
            binding.swipeRefreshLayout.destroyDrawingCache();
            binding.swipeRefreshLayout.clearAnimation();
        }

    }

    @Override
    public void purchase(final @NonNull ShoppingItem shoppingItem, @NonNull View v) {

        // Free items open their page. For example, link "Shop Theme" becomes "shop-theme" before
        // the price is added and the URL is rebased.
        if (shoppingItem.getPriceLabel().equalsIgnoreCase("Free")) {

            String url = ShopHost.rebase(UrlBuilder.buildPageUrl(shoppingItem.getLink().replace(" ", "-").trim().toLowerCase(),
                    shoppingItem.getPrice()));

            // When the browser checkbox preference is set, the URL opens through a browser
            // chooser; otherwise the activity loads it via selectCategory.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("check_out_browser_checkbox", false)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                BottomBaseDialogFragment.show(((ShoppingActivity) getContext()), getRootView(), intent, "Select Browser");
            }

            else
                ((ShoppingActivity) getContext()).selectCategory(url);
        } else {

            // For paid items the click is passed to the card's favorite control; the holder is
            // null when the view is not inside an attached card, and then nothing happens.
            ProductAdapter.ProductViewHolder holder = ((ProductAdapter.ProductViewHolder) binding
                    .recyclerView.findContainingViewHolder(v));

            if (holder == null) {
                return;
            }

            holder.performFavoriteClick();

        }
    }

    /**
     * Nothing happens if no state was saved under this key.
     */
    public void restoreState(final String layoutStateItemsKey) {
        SharedPreferences prefs = getContext().getSharedPreferences(feedPrefsName, Context.MODE_PRIVATE);
        String encoded = prefs.getString(layoutStateItemsKey, null);

        if (encoded != null) {
            Parcel parcel = Parcel.obtain();
            Bundle bundle = null;
            try {
                byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
                parcel.unmarshall(bytes, 0, bytes.length);
                // Rewinds the parcel so readBundle starts at the first byte.
                parcel.setDataPosition(0);
                bundle = parcel.readBundle(this.getClass().getClassLoader());
            } finally {
                parcel.recycle();
            }

            // The adapter is destroyed before the saved scroll state is applied to the layout
            // manager.
            adapter.destroy();

            binding.recyclerView.getLayoutManager().onRestoreInstanceState(bundle.getParcelable(layoutStateKey));
        }

    }

    // Return all items matching search term
    private ShoppingFeed filterFeed(String searchText) {

        // Case-insensitive substring match on link or title; an empty search matches every item
        // because contains("") is true.
        searchText = searchText.toLowerCase();
        ShoppingFeed shoppingFeed = new ShoppingFeed();

        for (ShoppingItem shoppingItem : catalog.getItems()) {

            String link = shoppingItem.getLink().toLowerCase();
            String title = shoppingItem.getTitle().toLowerCase();

            if (link.contains(searchText) || title.contains(searchText)) {
                shoppingFeed.addItem(shoppingItem);
            }

        }

        return shoppingFeed;

    }

    /**
     * Loads the first page of templates for the category group that the query maps to in the
     * catalog.
     */
    private class SearchTask extends AsyncTask<Void, Void, Boolean> {

        String query;
        ShoppingFeed results;
        boolean hasMore;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            ShoppingFeed fullFeed = catalog;
            Object groupId = fullFeed.getValues().get(query);
            TreeSet<String> subset = fullFeed.getGroups().get(groupId);

            int start = 0;
            // The end is capped at the set's size, e.g. 3 names give end 3 and 10 names give end
            // 4.
            int end = ITEMS_PER_PAGE >= subset.size() ? subset.size() : ITEMS_PER_PAGE;
            // The TreeSet is copied to a list so subList can take the slice in the set's sorted
            // order.
            List<String> items = new ArrayList<>(subset).subList(start, end);
            results = new ShoppingFeed();

            // Fetch the first page of templates into the result feed
            ListingLoader loader = new ListingLoader();
            ListingLoader.ResultListener resultListener = new ListingLoader.ResultListener() {
                @Override
                public void onNoResults() {
                    hasMore = false;
                }

                @Override
                public void onComplete(ShoppingFeed shoppingFeed) {
                    hasMore = !shoppingFeed.getItems().isEmpty();
                }
            };

            loader.setListener(resultListener);
            loader.fetchTemplates(results, items);

            // hasMore is read right after fetchTemplates returns, so only a listener call made
            // during that call changes the result.
            return hasMore;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Results replace the catalog. An empty or missing result only shows the load error.
            if (aBoolean) {
                // On success the results replace the catalog through setFeed.
                setFeed(results);
            } else {
                presenter.showLoadError();
            }

        }
    }

    /**
     * Loads one page of templates for the group of ShoppingActivity.categoryText and merges them
     * into the catalog.
     */
    private class PageTask extends AsyncTask<Void, Void, Boolean> {

        int page;
        boolean loaded;
        boolean exhausted;


        public PageTask(int page) {
            this.page = page;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            ShoppingFeed fullFeed = catalog;
            Object groupId = fullFeed.getValues().get(ShoppingActivity.categoryText);
            TreeSet<String> subset = fullFeed.getGroups().get(groupId);

            //Computing the range of items to subset
            int start = page * ITEMS_PER_PAGE;

            // With 10 names, page 2 gives start 8, and page 3 gives start 12, which exceeds 10 and
            // ends paging.
            if (start > subset.size()) {
                exhausted = true;
                return false;
            }

            // The end is clamped to the set's size, e.g. start 8 with 10 names gives end 10 rather
            // than 12.
            int end = start + ITEMS_PER_PAGE >= subset.size()
                    ? subset.size() : start + ITEMS_PER_PAGE;
            List<String> items = new ArrayList<>(subset).subList(start, end);
            ShoppingFeed shoppingFeed = new ShoppingFeed();

            // Fetch this page of templates and merge them into the catalog
            ListingLoader loader = new ListingLoader();

            ListingLoader.ResultListener resultListener = new ListingLoader.ResultListener() {
                @Override
                public void onNoResults() {
                    loaded = false;
                }

                @Override
                public void onComplete(ShoppingFeed shoppingFeed) {

                    // An empty fetch ends paging; a non-empty one is merged into the shared
                    // catalog from the background thread.
                    if (shoppingFeed.getItems().isEmpty()) {

                        exhausted = true;
                        loaded = false;

                    } else {
                        catalog.merge(shoppingFeed);
                        loaded = true;
                    }
                }
            };

            loader.setListener(resultListener);
            loader.fetchTemplates(shoppingFeed, items);

            return loaded;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // While not exhausted, the pager is told whether more pages exist and that this load
            // finished; otherwise paging stops.
            if (!exhausted) {

                scrollPager.setHasMore(aBoolean);
                scrollPager.finishLoading();
            } else

                scrollPager.finishPaging();

            // The adapter is refilled from the merged catalog only after a successful load.
            if (aBoolean && !exhausted)
                replaceItems(catalog.getItems());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // A new layout manager is chosen from the new rotation, switching between list and grid.
        if (binding.recyclerView != null) {
            setupLayoutManager();
        }
        // Stored ad positions are cleared after a configuration change.
        adapter.clearAdPositions();
    }
}
