/*
 * Shows the cart's products in a RecyclerView and handles every row action as the adapter's
 * ItemActionListener. The view keeps its own ShoppingFeed of cart items, which toggleSelection and
 * deselectAll change under that feed's lock, while the static ShoppingActivity.itemsInCart counter
 * moves on the calling thread. Changes are stored on background threads as Base64 text of a
 * marshalled Parcel in SharedPreferences: the cart feed through persistFeed, and each item's
 * featured flag in a separate full feed through saveItem. saveLayoutState and restoreLayoutState
 * keep the layout manager's state in another preferences file, and the layout manager follows
 * screen rotation.
 */
package com.raldanex.ovoweb.templateShopping.goods;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.binding.RecyclerBinding;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.adapter.ProductAdapter;
import com.raldanex.ovoweb.templateShopping.adapter.SlideAnimator;
import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener;
import com.raldanex.ovoweb.util.DrawableUtils;
import com.raldanex.ovoweb.util.SpanUtils;
import com.raldanex.ovoweb.util.ShopHost;
import com.raldanex.ovoweb.util.UrlBuilder;
import com.raldanex.ovoweb.util.ViewAnimations;
import com.raldanex.ovoweb.widgets.BottomBaseDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CartView extends RelativeLayout implements ItemActionListener {

    /**
     * Preferences file for layout state only; both feeds are stored in the
     * preferences.ovo_software.shopping file.
     */
    private static String prefsName = "cart_prefs";
    /**
     * Bundle key for the layout manager's state inside the saved bundle; the SharedPreferences key
     * is whatever the caller passes to saveLayoutState and restoreLayoutState.
     */
    private static String layoutStateKey = "cart_parcelable_data";

    private RecyclerBinding binding;
    private ProductAdapter adapter;
    /**
     * The cart items, starting empty and filled by merge. toggleSelection and deselectAll hold
     * this object's lock while changing and saving it, so it must stay the same instance; setFeed
     * clears and refills it instead of replacing it.
     */
    private ShoppingFeed feed = new ShoppingFeed();

    /**
     * Orders items by price value, highest first: for prices 9 and 5, compare(item9, item5)
     * returns -1, so 9 comes before 5, and equal prices give 0. ProductAdapter receives it in
     * initView.
     */
    private static final Comparator<ShoppingItem> priceComparator = new Comparator<ShoppingItem>() {
        public int compareByPriceDesc(ShoppingItem a, ShoppingItem b) {
            if (a.getPriceValue() > b.getPriceValue())
                return -1;
            if (a.getPriceValue() < b.getPriceValue())
                return 1;
            return 0;
        }

        @Override
        public int compare(ShoppingItem o1, ShoppingItem o2) {
            return compareByPriceDesc(o1, o2);
        }
    };

    public CartView(Context context, ShoppingFeed feed) {
        super(context);
        // Items go into this view's own feed, while initView fills the adapter from the argument's
        // list.
        this.feed.merge(feed);
        initView(feed);
    }

    public void deselectAll() {

        // reset the cart item counter
        ShoppingActivity.itemsInCart = 0;

        // The counter is zeroed at once on the calling thread; the feed is emptied later on a
        // background thread, and the adapter's list is not edited here.
        new Thread() {
            @Override
            public void run() {
                // Holds the feed's lock, as the writes of toggleSelection do.
                synchronized (feed) {
                    // Loops over a copy, so removeItem can change the feed without disturbing the
                    // iteration.
                    List<ShoppingItem> itemList = new ArrayList<>(feed.getItems());
                    for (ShoppingItem item : itemList) {
                        item.setFeatured(false);
                        feed.removeItem(item);
                        // Each item is stored unfeatured in the full feed, with one read and one
                        // write of preferences per item.
                        saveItem(item);
                    }
                    // The cart feed is saved once, after all items are removed.
                    persistFeed(feed, "shopping_saved_feed_items", "shopping_saved_feed_data_key");
                }
            }
        }.start();
    }

    /**
     * Puts the feed in a Bundle, marshals it into a Parcel, passes the bytes through IOUtils.write, and
     * stores the Base64 result under prefsKey.
     */
    private void persistFeed(ShoppingFeed feedToSave, String bundleKey, String prefsKey) {
        String encodedString = null;
        final Bundle bundle = new Bundle();
        // ShoppingFeed goes in as a Serializable, so saveItem must read a feed back with
        // getSerializable under the same bundle key.
        bundle.putSerializable(bundleKey, feedToSave);
        final Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            org.apache.commons.io.output.ByteArrayOutputStream output = new org.apache.commons.io.output.ByteArrayOutputStream();
            IOUtils.write(parcel.marshall(), output);
            byte[] data = output.toByteArray();
            // DEFAULT mode inserts line breaks; saveItem and restoreLayoutState decode with
            // DEFAULT as well, which accepts them.
            encodedString = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            // On failure nothing is stored, and the previous value under prefsKey stays.
            encodedString = null;
        } finally {
            // Recycling in finally returns the parcel to the pool on success and on failure.
            parcel.recycle();
        }

        if (encodedString != null) {
            SharedPreferences prefs = getContext()
                    .getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(prefsKey, encodedString);
            // apply updates the in-memory preferences at once and writes to disk in the background
            // without blocking this thread.
            edit.apply();
        }
    }

    public void setFeed(ShoppingFeed feed) {
        // Clearing first drops items that the new feed lacks.
        this.feed.clear();
        this.feed.merge(feed);
        // The adapter's items are all replaced with the argument's list; the adapter must already
        // exist, which the constructor ensures through initView.
        adapter.edit()
                .replaceAll(feed.getItems())
                .commit();
    }

    /**
     * Reads the full feed stored under shopping_feed_data_key, updates the given item in it, and
     * writes it back through persistFeed with the matching bundle and preferences keys. Both
     * callers run it off the main thread.
     */
    protected void saveItem(ShoppingItem item) {

        SharedPreferences prefs = this.getContext()
                .getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
        String encodedString = prefs.getString("shopping_feed_data_key", null);
        //for deserializing
        ShoppingFeed shoppingFeed = null;
        if (encodedString != null) {
            Parcel parcel = Parcel.obtain();
            try {
                // A malformed stored string makes decode throw IllegalArgumentException; finally
                // still recycles the parcel, and the exception leaves this method.
                byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end of the data, so it is reset to 0
                // before the bundle is read.
                parcel.setDataPosition(0);
                // The view's class loader lets the bundle resolve the stored ShoppingFeed class.
                Bundle bundle = parcel.readBundle(getClass().getClassLoader());
                shoppingFeed = (ShoppingFeed) bundle.getSerializable("shopping_feed_items");
            } finally {
                parcel.recycle();
            }
        }
        // With nothing stored yet, or no feed under the bundle key, the item is written into a new
        // empty feed.
        if (shoppingFeed == null) {
            shoppingFeed = new ShoppingFeed();
        }
        shoppingFeed.updateItem(item);
        persistFeed(shoppingFeed, "shopping_feed_items", "shopping_feed_data_key");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A rotation switches the layout manager between list and grid.
        if (binding.recyclerView != null) {
            updateLayoutManager();
        }
    }

    private void initView(ShoppingFeed feed) {
        // attachToRoot true makes the inflated layout a child of this RelativeLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.cart_view, this, true);

        // This view is the adapter's listener, so the adapter's item actions call the methods
        // below.
        adapter = new ProductAdapter(getContext(), priceComparator, this);
        adapter.setRecyclerView(binding.recyclerView);
        binding.recyclerView.setHasFixedSize(true);
        // The layout manager is set before items are added and before any adapter is attached.
        updateLayoutManager();
        adapter.edit()
                .replaceAll(feed.getItems())
                .commit();
        // The RecyclerView gets the SlideAnimator built around ProductAdapter, while edits are
        // still made on ProductAdapter.
        SlideAnimator anim = new SlideAnimator<RecyclerView.ViewHolder>(adapter, binding.recyclerView);
        binding.recyclerView.setAdapter(anim);
    }

    /**
     * Attaches a LayoutManager to the RecyclerView, depending on the screen rotation.
     */
    private void updateLayoutManager() {
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        RecyclerView.LayoutManager newLayoutManager = null;
        // Rotation counts from the display's natural orientation, so on a device whose natural
        // orientation is landscape, ROTATION_0 also gets the single list. 0 and 180 give one
        // column; 90 and 270 give a two-column vertical staggered grid.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                newLayoutManager = new LinearLayoutManager(getContext());
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                StaggeredGridLayoutManager gridManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                // Lets the grid move items between the two columns to close gaps.
                gridManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                newLayoutManager = gridManager;
                break;
            default:
                // Any other rotation value keeps the current layout manager.
                return;
        }
        // Each call installs a new manager instance.
        binding.recyclerView.setLayoutManager(newLayoutManager);
    }

    @Override
    public void toggleSelection(ShoppingItem item, View view) {
        // The view must be an AppCompatImageView, or the cast throws ClassCastException.
        AppCompatImageView imageView = (AppCompatImageView) view;
        int color, drawable;
        // The featured flag marks cart membership: true means the item is in the cart and this tap
        // takes it out.
        if (item.isFeatured()) {
            // remove the item from the cart
            item.setFeatured(false);
            // The counter moves on the calling thread, outside the feed's lock.
            ShoppingActivity.itemsInCart--;
            synchronized (feed) { feed.removeItem(item); }
            // getColor with a Theme argument exists from API 23 (M); older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                color = getContext().getResources().getColor(R.color.aluminium, null);
            else
                color = getContext().getResources().getColor(R.color.aluminium);
            // The outlined cart icon marks a removed item, and the filled icon below marks an
            // added one.
            drawable = R.drawable.ic_grocery_store_border;
        } else {
            // add the item to the cart
            item.setFeatured(true);
            ShoppingActivity.itemsInCart++;
            synchronized (feed) { feed.updateItem(item); }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                color = getContext().getResources().getColor(R.color.colorAccent, null);
            else
                color = getContext().getResources().getColor(R.color.colorAccent);
            drawable = R.drawable.ic_grocery_store_black;
        }
        // Pulses the icon while setting the new drawable and tint.
        ViewAnimations.pulseImage(imageView, drawable, color);
        ((ShoppingActivity) getContext()).refreshBadge();
        // Both writes run on one thread in this order: the cart feed first, then the item in the
        // full feed. They hold the feed's lock, so the threads of quick toggles write one after
        // the other and the feed does not change while it is written.
        new Thread() {
            @Override
            public void run() {
                synchronized (feed) {
                    persistFeed(feed, "shopping_saved_feed_items", "shopping_saved_feed_data_key");
                    // saveItem stores the new featured flag in the full feed.
                    saveItem(item);
                }
            }
        }.start();
    }

    /**
     * The state is read and stored on a new thread, while adapter.pause runs at once on the
     * calling thread without waiting for the store.
     */
    public void saveLayoutState(final String key) {
        new Thread() {
            @Override
            public void run() {
                String encodedString = null;
                final Bundle bundle = new Bundle();
                // The state goes under layoutStateKey inside the bundle; key names the
                // SharedPreferences entry.
                bundle.putParcelable(layoutStateKey, binding.recyclerView.getLayoutManager().onSaveInstanceState());
                final Parcel parcel = Parcel.obtain();
                try {
                    bundle.writeToParcel(parcel, 0);
                    org.apache.commons.io.output.ByteArrayOutputStream output = new org.apache.commons.io.output.ByteArrayOutputStream();
                    IOUtils.write(parcel.marshall(), output);
                    byte[] data = output.toByteArray();
                    encodedString = Base64.encodeToString(data, Base64.DEFAULT);
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), e.toString(), e);
                    // After a failure nothing is stored, so a later restore finds the earlier
                    // value or none.
                    encodedString = null;
                } finally {
                    parcel.recycle();
                }

                if (encodedString != null) {
                    SharedPreferences prefs = getContext()
                            .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(key, encodedString);
                    edit.apply();
                }
            }
        }.start();
        adapter.pause();
    }

    @Override
    public void share(ShoppingItem item, View view) {
        // Animates the tapped view before the share chooser opens.
        ViewAnimations.pulse(view);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getResources().getString(R.string.app_name));
        // The shared text is getLink, then ' : ', then getCategory; openLink below treats
        // getCategory as the URL.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, item.getLink() + " : " + item.getCategory());
        // The context must be an AppCompatActivity for this cast.
        BottomBaseDialogFragment.show((AppCompatActivity) getContext(), getRootView()
                , sharingIntent, "Share via");
    }

    /**
     * Does nothing when no state is stored under key. Otherwise it decodes the stored text as
     * saveItem does, calls adapter.destroy, and hands the saved state to the current layout
     * manager.
     */
    public void restoreLayoutState(final String key) {
        SharedPreferences prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String encodedString = prefs.getString(key, null);
        if (encodedString != null) {
            Bundle bundle = null;
            Parcel parcel = Parcel.obtain();
            try {
                byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
                parcel.unmarshall(data, 0, data.length);
                // Reset after unmarshall so readBundle starts at the first byte.
                parcel.setDataPosition(0);
                bundle = parcel.readBundle(getClass().getClassLoader());
            } finally {
                parcel.recycle();
            }
            adapter.destroy();
            // getParcelable returns null if the stored bundle lacks layoutStateKey.
            binding.recyclerView.getLayoutManager().onRestoreInstanceState(bundle.getParcelable(layoutStateKey));
        }
    }

    @Override
    public void toggleDescription(ShoppingItem item, View view) {
        // Finds the row that holds the tapped button; that row's popup_menu holds the description
        // text.
        View container = binding.recyclerView.findContainingItemView(view);
        View popupMenu = container.findViewById(R.id.popup_menu);
        TextView description = popupMenu.findViewById(R.id.description);

        // Any visibility other than GONE, including INVISIBLE, counts as open, and the popup is
        // collapsed.
        if (popupMenu.getVisibility() != GONE) {
            Drawable down = DrawableUtils.getDrawable(getContext(), R.drawable.ic_arrow_down);
            DrawableCompat.setTint(down, Color.parseColor("#5A6378"));
            // change arrow drawable on the button
            ViewAnimations.pulseText(((TextView) view), down, "Expand text");

            ViewAnimations.collapse(popupMenu);
            int position = binding.recyclerView.getChildAdapterPosition(container);
            // Scrolls to the row's adapter position once the collapse has started.
            binding.recyclerView.scrollToPosition(position);

        } else {
            Drawable up = DrawableUtils.getDrawable(getContext(), R.drawable.ic_arrow_up);
            DrawableCompat.setTint(up, Color.parseColor("#5A6378"));
            ViewAnimations.pulseText(((TextView) view), up, "Close text");
            // strip images from the html description
            String desc = item.getTitle().replaceAll("<img.+?>", "");
            String descPrice;
            Spanned formattedDesc;
            // The text is the title's HTML with each img tag removed, and the regex stops at the
            // first '>', so 'a<img src=x>b' becomes 'ab'. From API 24 (N) fromHtml takes
            // FROM_HTML_MODE_LEGACY; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                formattedDesc = Html.fromHtml(desc
                        , Html.FROM_HTML_MODE_LEGACY);
            else
                formattedDesc = Html.fromHtml(desc);
            String price = item.getSummary();
            // A summary of '0', in any case, or an empty one shows 'not applicable'; any other
            // value gets a dollar sign, so '12' shows '$12'.
            if (!price.equalsIgnoreCase("0") && !price.isEmpty())
                descPrice = "$" + item.getSummary();
            else
                descPrice = "not applicable";
            Spannable value = new SpannableStringBuilder("Exclusive License (removes a template from our inventory): " + descPrice + "\n\n");
            // The price line and a blank line come before the formatted description.
            description.setText(SpanUtils.applySpans(TextUtils.concat(value, formattedDesc), getContext()));

            // LinkMovementMethod makes links in the text respond to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());
            // The size in sp comes from the shopping_font_size setting; if the key is unset, the
            // empty default makes parseFloat throw NumberFormatException.
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("shopping_font_size", "")));
            ViewAnimations.expand(popupMenu);
        }
    }

    @Override
    public void openLink(ShoppingItem item, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL comes from getCategory and is offered in a browser chooser.
        intent.setData(Uri.parse(item.getCategory()));
        BottomBaseDialogFragment.show((AppCompatActivity) getContext(), getRootView()
                , intent, "Select Browser");
    }

    @Override
    public void purchase(final ShoppingItem item, final View view) {
        //for free items opens the template page
        //for paid items triggers the view holder's cart click
        if (item.getPriceLabel().equalsIgnoreCase("Free")) {
            // The link has spaces turned into hyphens before trim and lowercase, so 'Blue Store'
            // gives 'blue-store'; buildPageUrl also takes the price, and the result goes through
            // ShopHost.rebase.
            String template = item.getLink();
            String uri = ShopHost.rebase(UrlBuilder.buildPageUrl(template
                    .replace(" ", "-")
                    .trim()
                    .toLowerCase(), item.getPrice()));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean checkedCheckOut = prefs.getBoolean("check_out_browser_checkbox", false);
            // With check_out_browser_checkbox on, the page opens through a browser chooser; when
            // it is off, which is the default, ShoppingActivity loads it through selectCategory.
            if (checkedCheckOut) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                BottomBaseDialogFragment.show((ShoppingActivity) getContext(),
                        getRootView(), intent, "Select Browser");
            } else {
                ((ShoppingActivity) getContext()).selectCategory(uri);
            }
        } else {
            ProductAdapter.ProductViewHolder holder = (ProductAdapter.ProductViewHolder) binding
                    .recyclerView
                    .findContainingViewHolder(view);
            // holder is null when the view is not inside a row of this list, and the tap is then
            // ignored.
            if (holder == null)
                return;
            holder.performFavoriteClick();
        }
    }
}
