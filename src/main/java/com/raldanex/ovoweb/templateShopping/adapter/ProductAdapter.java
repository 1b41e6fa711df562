/*
 * Feeds a product list from a sorted item list and mixes in a single shared banner AdView.
 * getItemViewType picks a row layout and also starts an ad load at certain positions. Once the ad
 * has loaded, scheduleAd adds a placeholder item to the sorted list, and rows whose link is null
 * are drawn by AdViewHolder, which moves the one AdView into its card. Product rows show an
 * optional image, the title with filter matches in red, price-dependent buttons, and
 * preference-driven sizing. setRecyclerView must be called before any ad finishes loading, because
 * scheduleAd posts onto that view.
 */
package com.raldanex.ovoweb.templateShopping.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.binding.GoodsFeedCardBinding;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.util.DrawableUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class ProductAdapter extends SortedItemAdapter<ShoppingItem> {
    private ItemActionListener actionListener;
    /**
     * Positions for which a placeholder has already been added, so repeated getItemViewType calls
     * for the same position add only one.
     */
    private ArrayList<Integer> adPositions = new ArrayList<>();
    private Context context;
    private String filterText;
    private AdView adView;
    /**
     * The position that last triggered loadAd. The deferred scheduleAd runnable reads it, so it
     * reflects the latest trigger rather than the one that started the load.
     */
    private int selectedPosition;
    RecyclerView recyclerView;

    /**
     * The context must be a ShoppingActivity, since the cast reuses that activity's AdView; the
     * AdView may still be null and is created lazily.
     */
    public ProductAdapter(Context context, Comparator<ShoppingItem> comparator, ItemActionListener
            actionListener) {
        super(context, ShoppingItem.class, comparator);
        this.context = context;
        this.actionListener = actionListener;
        adView = ((ShoppingActivity) context).getAdView();
    }

    private void loadAd() {
        if (adView == null) {
            adView = new AdView(context);
        }
        // Id 1000 is set by onAdLoaded, so an already loaded ad skips a new request and only
        // schedules a placeholder.
        if (adView.getId() == 1000) {
            scheduleAd();
            return;
        }
        // Size, unit id and listener are set up once per AdView. After a failure (id 1001) later
        // calls skip this block and just issue another request.
        if (adView.getAdSize() == null) {
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(context.getResources().getString(R
                    .string.shopping_banner_view_ad));

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Marks the view as loaded for the check at the top of loadAd.
                    adView.setId(1000);
                    scheduleAd();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    adView.setId(1001);
                }
            });
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(context.getResources().getString(R.string.test_device))
                .build();

        adView.loadAd(adRequest);
    }

    private void scheduleAd() {
        // Posting defers the list insert, and the notify that SortedList triggers, until after the
        // current adapter callback (getItemViewType) has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!adPositions.contains(selectedPosition)) {

                    final ShoppingItem product = new ShoppingItem();

                    // The placeholder's price is the price at selectedPosition minus 0.5, for
                    // example 10.0 becomes "9.5". areItemsTheSame compares prices, so this price
                    // differs from that item's.
                    double price = (getItems().get(selectedPosition)).getPriceValue();

                    product.setPrice("" + (price - 0.5));
                    getItems().add(product);
                    adPositions.add(selectedPosition);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {

        boolean isLastPosition = position == getItemCount();

        //load ad on a particular position
        if (position != 0 && (position % 4 == 0 || isLastPosition)) {
            // Any nonzero multiple of four triggers a load, for example positions 4, 8 and 12;
            // positions 0 to 3 never do.
            selectedPosition = position;
            loadAd();
        }

        // Type 1 (ad layout) for items without a link, type 0 (product card) otherwise;
        // onCreateHolder branches on these same two values.
        return (getItems().get(position).getLink() == null || isLastPosition) ? 1 : 0;
    }

    @Override
    protected ItemViewHolder<? extends ShoppingItem> onCreateHolder(LayoutInflater
            inflater, ViewGroup parent, int type) {
        // Any type other than 0 gets the ad container.
        if (type == 0) {
            GoodsFeedCardBinding binder = GoodsFeedCardBinding.inflate
                    (inflater, parent, false);
            return new ProductViewHolder(binder, actionListener);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.banner_ad_container, parent, false);
        return new AdViewHolder(v);
    }

    public void setFilterText(String filterText) {
        // Rebinds every row so highlight spans match the new filter.
        this.filterText = filterText;
        notifyDataSetChanged();
    }

    @Override
    protected boolean areItemsTheSame(ShoppingItem left, ShoppingItem right) {
        // Identity is decided by numeric price alone, so two products with equal prices count as
        // the same item.
        return left.getPriceValue() == right.getPriceValue();
    }

    @Override
    protected boolean areContentsTheSame(ShoppingItem left, ShoppingItem right) {
        // Contents count as unchanged when the category strings match, even if other fields
        // differ.
        return left.getCategory().equals(right.getCategory());
    }

    /**
     * Required by scheduleAd, which posts onto this view.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Clearing the positions lets a later session add placeholders again at the same indices.
     */
    public void destroy() {
        clearAdPositions();
        if (adView != null) {
            adView.destroy();
        }
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void clearAdPositions() {
        adPositions.clear();
    }

    public class ProductViewHolder extends ItemViewHolder {
        private GoodsFeedCardBinding binding;

        public ProductViewHolder(GoodsFeedCardBinding binding, ItemActionListener
                actionListener) {
            super(binding.getRoot());
            this.binding = binding;
            binding.setHandler(actionListener);
        }

        @Override
        protected void onBind(Item item, int position) {
            bindProduct((ShoppingItem) item, position);
        }

        public void performFavoriteClick() {
            binding.favoriteIcon.performClick();
        }

        protected void bindProduct(ShoppingItem product, int position) {


            // When the user preference hides images, the image view is collapsed even if a URL is
            // present.
            boolean hideImages = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("hide_news_images_checkbox", false);

            if (product.getDescription() != null &&
                    !product.getDescription()
                            .equalsIgnoreCase("") && !hideImages) {
                binding.imageView.setVisibility(View.VISIBLE);
                // A 100x80 grey bitmap serves as the placeholder while Glide loads.
                Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config
                        .ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.parseColor("#B8B8B8"));

                // The description field is used as the image URL. Integer.MIN_VALUE is Glide's
                // original-size marker, so no resize happens before the center crop.
                Glide.with(context).load(product.getDescription
                        ()).apply(new RequestOptions()
                        .placeholder(new BitmapDrawable(context.getResources(), bitmap))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop().override(Integer.MIN_VALUE, Integer.MIN_VALUE))
                        .transition(GenericTransitionOptions.with
                                (android.R.anim.fade_in)).into(binding.imageView);

            } else {
                binding.imageView.setVisibility(View.GONE);
            }

            String text = product.getLink();


            if (filterText != null && filterText.length() > 0) {
                // Matching ignores case via English-locale lowercasing, and each search restarts
                // one character after the last match, so overlapping matches are all coloured. For
                // "aaa" with filter "aa", spans cover 0–2 and 1–3.
                int startPos = text.toLowerCase(Locale.ENGLISH)
                        .indexOf(filterText.toLowerCase(Locale.ENGLISH));

                final SpannableStringBuilder spanText = new SpannableStringBuilder(
                        text);

                while (startPos >= 0) {
                    spanText.setSpan(new ForegroundColorSpan(Color.RED),
                            startPos, startPos + filterText
                                    .length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    startPos = text.toLowerCase(Locale
                            .ENGLISH).indexOf(filterText.toLowerCase(Locale
                            .ENGLISH), startPos + 1);
                }
                binding.titleView.setText(spanText);

            } else {
                binding.titleView.setText(text);
            }


            binding.ribbonView.setText(product.getPriceLabel());

            binding.buyButton.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable
                    (context, R.drawable.ic_public_black_24dp), null, null, null);
            // A "Free" price label, compared without regard to case, turns the add button into a
            // download action.
            if (product.getPriceLabel().equalsIgnoreCase("Free")) {
                binding.addButton.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils
                        .getDrawable(context, R.drawable.ic_cloud_download_black), null,
                        null, null);
                binding.addButton.setText("DOWNLOAD");
            } else {
                binding.addButton.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils
                        .getDrawable(context, R.drawable.ic_grocery_store_black), null,
                        null, null);
                binding.addButton.setText("ADD TO CART");
            }

            binding.nameView.setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable
                    (context, R.drawable.ic_cloud_download_black), null, null,
                    null);

            binding.popupMenu.setVisibility(View.GONE);


            Drawable drawable = DrawableUtils.getDrawable
                    (context, R.drawable.ic_arrow_down);
            DrawableCompat
                    .setTint(drawable, Color.parseColor("#5A6378"));
            binding.detailView.setCompoundDrawablesWithIntrinsicBounds(null,
                    null, drawable, null);
            binding.detailView.setText("Expand text");
            // Featured products get the filled icon in the accent colour; others get the outline
            // icon in aluminium.
            if (product.isFeatured()) {
                binding.favoriteIcon.setImageResource(R.drawable
                        .ic_grocery_store_black);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    binding.favoriteIcon.setColorFilter(context
                            .getResources().getColor(R.color.colorAccent));
                } else {
                    binding.favoriteIcon.setColorFilter(context
                            .getResources().getColor(R.color.colorAccent, null));
                }
            } else {
                binding.favoriteIcon
                        .setImageResource(R.drawable.ic_grocery_store_border);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    binding.favoriteIcon.setColorFilter(context
                            .getResources().getColor(R.color.aluminium));
                } else {
                    binding.favoriteIcon.setColorFilter(context
                            .getResources().getColor(R.color.aluminium, null));
                }
            }


            // The font size preference is parsed as a float in sp, so the stored value must be a
            // numeric string.
            binding.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString
                            ("shopping_font_size", "")));
            binding.setItem(product);
        }
    }

    public class AdViewHolder extends ItemViewHolder {

        CardView adCardView;

        AdViewHolder(View itemView) {
            super(itemView);
            adCardView = this.itemView.findViewById(R.id.ad_card_view);
        }

        @Override
        protected void onBind(Item item, int position) {
            bindAd((ShoppingItem) item, position);
        }

        protected void bindAd(ShoppingItem product, int position) {
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }

            // The same AdView is moved from card to card. Android lets a view have only one
            // parent, so it is detached from its old parent before being added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            adCardView.addView(adView);
        }
    }

}
