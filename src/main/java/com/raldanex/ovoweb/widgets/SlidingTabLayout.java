/*
 * setViewPager builds one ImageView tab per adapter page inside tabStrip. Each tab's click moves
 * the pager to that page, and a page-change listener sets the selected tab to full alpha and the
 * others to half. distributeEvenly decides the tab widths: equal shares of the row, or each tab's
 * own content width. The pager must already have its adapter when setViewPager is called, because
 * the tab count comes from it.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of icon tabs for a ViewPager: the strip is the only child, its children are the tabs, and the
 * selected tab is shown opaque.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * A pager adapter that gives each tab an icon.
     */
    public interface IconTabProvider {
        int getIcon(int position);
    }

    private final LinearLayout tabStrip;
    /**
     * Read whenever tab layout params are built, so it applies to tabs made later as well as to
     * the existing ones.
     */
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the strip to at least the scroll view's width, so evenly
        // distributed tabs can span the whole row.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
        // Existing tabs get new params, so the change applies without rebuilding them.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    private LinearLayout.LayoutParams tabParams() {
        // Width 0 with weight 1 splits the strip equally: three tabs in a 300 px strip get 100 px
        // each.
        return distributeEvenly
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 16 dp in pixels. At density 2 that is 32 px on each side and 16 px on the top and
        // bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener captures its own final copy of the index.
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            // An adapter that is not an IconTabProvider gives tabs with no image, which are still
            // clickable and still described.
            if (adapter instanceof IconTabProvider) {
                tab.setImageResource(((IconTabProvider) adapter).getIcon(i));
            }
            // String.valueOf turns a null page title into the text "null".
            tab.setContentDescription(String.valueOf(adapter.getPageTitle(i)));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, tabParams());
        }
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the page already showing, because onPageSelected fires only on later changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // A position with no tab leaves every tab at half alpha.
            tabStrip.getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }
}
