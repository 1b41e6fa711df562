/*
 * Supplies a ViewPager with pages from a list of BaseSlider objects, each page contributing its
 * own view when the pager instantiates it. Adding a page registers the adapter as that page's
 * listener, so the page can report visibility changes back. When a removable page reports it is no
 * longer visible, the adapter drops it. Every list change calls notifyDataSetChanged, and
 * getItemPosition then makes the pager rebuild its pages.
 */
package com.raldanex.ovoweb.intro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.raldanex.ovoweb.intro.sliders.BaseSlider;
import com.raldanex.ovoweb.intro.sliders.BaseSlider.PageListener;

public class IntroPagerAdapter extends PagerAdapter implements PageListener {

    private Context context;
    private java.util.ArrayList<BaseSlider> pages;

    public IntroPagerAdapter(Context context) {
        this.context = context;
        pages = new java.util.ArrayList<>();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every item on each
        // notifyDataSetChanged, so pages stay correct after an add or remove shifts their
        // positions.
        return POSITION_NONE;
    }

    public BaseSlider getPage(int position) {
        // An out-of-range index gives null rather than an exception; with three pages, position 3
        // returns null.
        if (position < 0 || position >= pages.size()) {
            return null;
        }

        return pages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Unlike getPage this has no bounds check, so it relies on the pager asking only for
        // positions below getCount.
        final BaseSlider page = pages.get(position);
        final View view = page.getView();
        container.addView(view);

        // The view itself is the key object, which isViewFromObject matches by identity.
        return view;
    }

    @Override
    public void onPageSelected(BaseSlider page) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public <T extends BaseSlider> void addPage(T page) {
        // The adapter is registered as listener before the page is added, so that page's
        // visibility callbacks reach removePage here.
        page.setPageListener(this);
        pages.add(page);
        notifyDataSetChanged();
    }

    @Override
    public void onPageVisibilityChanged(boolean visible, BaseSlider page) {
        // Only removable pages that became invisible are dropped; the loop confirms the page is in
        // the list using equals.
        if (page.isRemovable()) {
            if (!visible) {

                for (BaseSlider p : pages) {
                    if (p.equals(page)) {
                        removePage(page);
                        return;
                    }
                }
            }
        }
    }

    public void clearPages() {
        pages.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public <T extends BaseSlider> void removePage(T page) {
        // A page that is not in the list is ignored and no change is notified.
        if (pages.contains(page)) {
            pages.remove(page);
            notifyDataSetChanged();
        }
    }
}
