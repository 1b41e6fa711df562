/*
 * attach registers one pager per RecyclerView in a static weak-keyed map, so attaching again
 * replaces the earlier listener. On each scroll callback, when the last visible item is the
 * adapter's last, it increments page and calls onLoadPage. It then makes no more requests until
 * finishLoading or finishPaging is called. Every onLoadPage must be answered with one of those two
 * calls, or paging stops.
 */
package com.raldanex.ovoweb.widgets.paging;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Endless paging for a RecyclerView: when the list is laid out or scrolled to its last item, asks its
 * listener for the next page (1, 2, ...), one page at a time, until told there is no more.
 */
public class ScrollPager extends RecyclerView.OnScrollListener {

    private static final Map<RecyclerView, ScrollPager> attached = new WeakHashMap<>();

    private final RecyclerView target;
    private PageListener pageListener;
    /**
     * The last requested page. It is 0 before any request, so the first request is page 1.
     */
    private int page;
    /**
     * True from a request until the caller ends it.
     */
    private boolean loading;
    private boolean hasMore = true;

    private ScrollPager(RecyclerView target) {
        this.target = target;
    }

    public static ScrollPager attach(RecyclerView recyclerView) {
        // Removes any pager already on this list, so only one listens to it.
        detach(recyclerView);
        ScrollPager pager = new ScrollPager(recyclerView);
        recyclerView.addOnScrollListener(pager);
        attached.put(recyclerView, pager);
        return pager;
    }

    public static void detach(RecyclerView recyclerView) {
        ScrollPager pager = attached.remove(recyclerView);
        if (pager != null) {
            recyclerView.removeOnScrollListener(pager);
        }
    }

    public RecyclerView getTarget() {
        return target;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Setting true after finishPaging resumes paging, and page keeps counting from where it
     * stopped.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void finishLoading() {
        loading = false;
    }

    public void finishPaging() {
        loading = false;
        hasMore = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A request in flight, the end of the data, no listener or no adapter each block a new
        // request.
        if (loading || !hasMore || pageListener == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        // With 20 items, a last visible position of 19 triggers a request. count > 0 is needed
        // because an empty list gives count - 1 = -1, which a -1 from lastVisible would otherwise
        // match.
        if (count > 0 && lastVisible(recyclerView.getLayoutManager()) >= count - 1) {
            // Set before the callback, so scroll events that arrive while the page loads cannot
            // request again.
            loading = true;
            page++;
            pageListener.onLoadPage(page);
        }
    }

    private static int lastVisible(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last visible position per span, and the largest of them
            // is the list's last visible item. Passing null lets the grid allocate the array
            // itself.
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // Any other layout manager returns -1 and so never triggers paging.
        return -1;
    }

    public interface PageListener {
        void onLoadPage(int page);
    }
}
