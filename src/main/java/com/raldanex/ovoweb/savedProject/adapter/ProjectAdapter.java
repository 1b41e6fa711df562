/*
 * Shows saved project entries in a RecyclerView, mixing project cards with ad slots. Entries live
 * in the inherited sorted list. getItemViewType picks the card type, and at each nonzero position
 * divisible by 7 it stores that position in currentPosition and starts loadAd. When an ad has
 * loaded, addAdItem posts a nameless PageEntry that the sorted list places among the projects, and
 * AdViewHolder then draws it. One AdView is shared by all ad slots, and setRecyclerView must be
 * called before any ad loads because addAdItem posts through that view.
 */
package com.raldanex.ovoweb.savedProject.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.binding.ProjectCardBinding;
import com.raldanex.ovoweb.savedProject.ProjectActivity;
import com.raldanex.ovoweb.savedProject.ProjectItemListener;
import com.raldanex.ovoweb.savedProject.model.PageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class ProjectAdapter extends SortedListAdapter<PageEntry> {

    private ProjectItemListener listener;
    private String searchQuery;
    /**
     * Single ad view shared by every ad slot; it comes from the activity, and loadAd creates one
     * if the activity had none.
     */
    private AdView adView;
    private Context context;
    RecyclerView recyclerView;
    /**
     * Positions that already got a placeholder, so a position that getItemViewType sees again adds
     * no second ad entry.
     */
    private ArrayList<Integer> addedPositions = new ArrayList<>();
    /**
     * Last ad position recorded by getItemViewType and read by addAdItem.
     */
    private int currentPosition;

    public ProjectAdapter(ProjectActivity context, Comparator<PageEntry> comparator, ProjectItemListener listener) {
        super(context, PageEntry.class, comparator);
        this.context = context;
        this.listener = listener;
        adView = context.getAdView();
    }

    @Override
    protected SortedListAdapter.BaseViewHolder<? extends PageEntry> createViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                                         int viewType) {
        // 0 gives a project card and any other view type gives an ad slot.
        if(viewType == 0){
            ProjectCardBinding itemBinding = ProjectCardBinding.inflate(inflater, parent, false);
            return new ProjectViewHolder(itemBinding,listener);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container,parent,false);
            return new AdViewHolder(view);
        }
    }



    public void setSearchQuery(String query) {
        searchQuery = query;
        // Rebinds every row so the title highlights follow the new query; a null or empty query
        // turns highlighting off.
        notifyDataSetChanged();
    }

    @Override
    protected boolean areItemsTheSame(PageEntry item1, PageEntry item2) {
        return hasSameId(item1,item2);
    }

    @Override
    protected boolean areContentsTheSame(PageEntry oldItem, PageEntry newItem) {
        return hasSameContent(oldItem,newItem);
    }

    protected boolean hasSameId(PageEntry project, PageEntry other) {
        // Entries are identified by their time value alone, so two entries with equal times count
        // as the same item to the sorted list.
        return project.getTime()  == other.getTime();
    }

    protected boolean hasSameContent(PageEntry project, PageEntry other) {
        // Equal paths mean the bound card does not need redrawing.
        return project.getPath().equals(other.getPath());
    }

    // The ad view's id marks its state: 2000 after a successful load, 2001 after a failed one.
    private void loadAd(){
        if (adView == null){
            adView = new AdView(context);
        }
        // An ad has loaded before: the view is destroyed and a placeholder is added for the new
        // position without sending another request.
        if(adView.getId() == 2000){
            adView.destroy();
            addAdItem();
            return;
        }
        // The ad size is unset only before the first setup, so size, unit id and listener are
        // configured once for this view.
        if(adView.getAdSize() == null) {
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(context.getResources().getString(R.string.project_banner_view_ad));

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Marks the view as loaded so the next loadAd call takes the early return
                    // above.
                    adView.setId(2000);
                    addAdItem();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adView.setId(2001);
                }
            });
        }
        // Every other state, including a failed or still pending load, sends a fresh request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(context.getResources().getString(R.string.test_device)).build();
        adView.loadAd(request);
    }

    // Inserts a placeholder entry (no name) just before the item at currentPosition, once per position.
    private void addAdItem(){
        // Copied now because getItemViewType may overwrite currentPosition before the posted task
        // runs.
        final int position = currentPosition;
        // The insert runs later on the UI thread instead of inside the current call, which may be
        // part of a layout pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(!addedPositions.contains(position)){
                    PageEntry project = new PageEntry();
                    // The placeholder gets a time one less than the entry at position. For
                    // example, an entry at 1000 gives a placeholder at 999.
                    project.setTime(items.get(position).getTime()-1);
                    // The sorted list places the entry by the comparator and reports the insert to
                    // the adapter; its null name makes getItemViewType return the ad type.
                    items.add(project);
                    addedPositions.add(position);
                }
            }
        });

    }

    // View type 1 is an ad slot, 0 a project card.
    @Override
    public int getItemViewType(int position) {
        boolean isLastItem = position == getItemCount();
        // For example, position 14 records currentPosition 14 and starts a load, while positions 0
        // and 6 do not.
        if(position != 0 && ((position % 7 == 0) || isLastItem)){
            currentPosition = position;
            loadAd();
        }
        return items.get(position).getName() == null || isLastItem ? 1 : 0;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public class ProjectViewHolder extends BaseViewHolder<PageEntry> {

        private ProjectCardBinding binding;

        public ProjectViewHolder(ProjectCardBinding binding,ProjectItemListener listener) {
            super(binding.getRoot());
            binding.setHandler(listener);
            this.binding = binding;
        }

        @Override
        protected void onBind(PageEntry item, int position) {

            // A non-empty url is treated as the path of an image file; otherwise the thumbnail is
            // hidden.
            if (item.getUrl() != null && !item.getUrl().equalsIgnoreCase("")) {
                binding.imageView.setVisibility(View.VISIBLE);
                // A grey 100 by 80 bitmap drawn here is shown as the placeholder while Glide loads
                // the file.
                Bitmap original = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(original);
                canvas.drawColor(Color.parseColor("#B8B8B8"));
                File file = new File(item.getUrl());
                // The file's modification time is part of the cache key, so a rewritten file loads
                // fresh instead of from cache; Integer.MIN_VALUE is Glide's marker for loading at
                // original size.
                Glide.with(context).load(file.getAbsoluteFile())
                        .apply(new RequestOptions().placeholder(new BitmapDrawable(context.getResources(),original)).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop()
                                .signature(new ObjectKey(Long.valueOf(file.lastModified()))).override(Integer.MIN_VALUE, Integer.MIN_VALUE))
                        .into(binding.imageView);
            } else {
                binding.imageView.setVisibility(View.GONE);
            }
            String name = item.getName();
            if (searchQuery != null && searchQuery.length() > 0) {
                // Matching ignores case; for example, name "Home Page" with query "e" finds index
                // 3, then searching from 4 finds 8, so both e's turn red.
                int index = name.toLowerCase(Locale.ENGLISH).indexOf(searchQuery.toLowerCase(Locale.ENGLISH));
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                while (index >= 0) {
                    builder.setSpan(new ForegroundColorSpan(Color.RED), index, index + searchQuery.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Searching from index + 1 lets matches overlap: query "aa" in "aaa" colors
                    // both 0 to 2 and 1 to 3.
                    index = name.toLowerCase(Locale.ENGLISH).indexOf(searchQuery.toLowerCase(Locale.ENGLISH), index + 1);
                }
                binding.titleView.setText(builder);
            } else {
                binding.titleView.setText(name);
            }
            // Hands the entry to the layout's data binding, next to the handler set in the
            // constructor.
            binding.setItem(item);
        }
    }

    public class AdViewHolder extends SortedListAdapter.BaseViewHolder<PageEntry> {
        /**
         * Field initializers run after the super constructor, so itemView is already set when the
         * card is looked up.
         */
        CardView adContainer = itemView.findViewById(R.id.ad_card_view);
        AdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBind(PageEntry item, int position) {
            if(adContainer.getChildCount() > 0){
                adContainer.removeAllViews();
            }
            // A view can have only one parent, so the shared ad is detached from whichever slot
            // showed it last before it is added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
        }
    }
}
