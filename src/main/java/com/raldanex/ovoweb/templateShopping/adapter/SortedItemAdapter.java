package com.raldanex.ovoweb.templateShopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.raldanex.ovoweb.widgets.list.ListAdapterBase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter whose items are kept in a {@link SortedList}, ordered by a {@link Comparator}.
 *
 * @param <T> Type of the items
 */
public abstract class SortedItemAdapter<T extends SortedItemAdapter.Item> extends ListAdapterBase {
    /**
     * Created once from the constructor's context and handed to every onCreateHolder call, so
     * subclasses never build their own inflater.
     */
    private final LayoutInflater inflater;
    private final Comparator<T> comparator;
    /**
     * Protected so subclasses can read and insert items directly. Every position-based lookup in
     * this adapter goes through this list.
     */
    protected final SortedList<T> items;

    /**
     * Creates a new adapter.
     *
     * @param context    Context
     * @param klass      Type of the items
     * @param comparator Comparator of the items
     */
    public SortedItemAdapter(Context context, Class<T> klass, Comparator<T> comparator) {
        // creates a layout inflater that will be passed to onCreateHolder of each ViewHolder
        inflater = LayoutInflater.from(context);
        this.comparator = comparator;
        // Each change callback forwards its positions to the matching notify method of the adapter.
        items = new SortedList<>(klass, new SortedList.Callback<T>() {
            @Override
            public int compare(T left, T right) {
                // Sorted order is exactly the order of the constructor's comparator.
                return SortedItemAdapter.this.comparator.compare(left, right);
            }

            @Override
            public void onInserted(int position, int count) {
                SortedItemAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public boolean areContentsTheSame(T item1, T item2) {
                // Content equality is left to the subclass's areContentsTheSame.
                return SortedItemAdapter.this.areContentsTheSame(item1, item2);
            }

            @Override
            public void onRemoved(int position, int count) {
                SortedItemAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                // Item identity is left to the subclass's areItemsTheSame, which can differ from
                // equals().
                return SortedItemAdapter.this.areItemsTheSame(item1, item2);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                SortedItemAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                SortedItemAdapter.this.notifyItemRangeChanged(position, count);
            }
        });
    }

    /**
     * An editor to perform multiple changes in a single batch.
     *
     * @return The Editor instance
     * @see Editor
     */
    public final Editor<T> edit() {
        // Each call returns a fresh editor with its own empty queue. Changes queued on one editor
        // are never seen by another.
        return new BatchEditor();
    }

    /**
     * Implementation should create a new ViewHolder.
     * <p>
     * You can use the passed {@code inflater} to inflate a new layout.
     *
     * @param inflater A pre-configured LayoutInflater instance that you can use to inflate your
     *                 view
     * @param parent   The parent into which the ViewHolder's view will be placed
     * @param type     The view type of the new ViewHolder
     * @return A new ViewHolder that can be used for the items
     */
    protected abstract ItemViewHolder<? extends T> onCreateHolder(LayoutInflater inflater,
            ViewGroup parent, int type);

    /**
     * Internal to SortedItemAdapter. Simply passes the inflater to the subclass
     */
    public final ItemViewHolder<? extends T> createHolder(ViewGroup parent, int type) {
        return onCreateHolder(inflater, parent, type);
    }

    /**
     * Filter all items from the adapter and returns matching items as a list.
     *
     * @param filter The filter which will filter the items
     * @return Filtered items matching the constraints of the filter
     */
    public final List<T> filter(Filter<T> filter) {
        // Results keep sorted-list order. The list is empty when nothing matches or the adapter
        // holds no items. Cost grows linearly with the item count.
        List<T> result = new ArrayList<>();
        // linear search over all items
        for (int i = 0, end = items.size(); i < end; i++) {
            T item = items.get(i);
            if (filter.accept(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Internal to SortedItemAdapter. Simply passes the item at the given position to the holder.
     */
    public final void bindHolder(ItemViewHolder<? extends T> holder, int pos) {
        ((ItemViewHolder) holder).bind(items.get(pos), pos);
    }

    /**
     * Should return whether the two items represent the same item.
     *
     * @param item1 First item
     * @param item2 Second item
     * @return True if they represent the same item, false otherwise.
     */
    protected abstract boolean areItemsTheSame(T item1, T item2);

    /**
     * Should return whether the two items have the same contents.
     *
     * @param oldItem Previous instance of the item
     * @param newItem New instance
     * @return {@code true} if the contents are the same, {@code false} otherwise
     */
    protected abstract boolean areContentsTheSame(T oldItem, T newItem);

    /**
     * Binds the item at the given position into the given ViewHolder.
     *
     * @param viewHolder The ViewHolder that should be updated to represent the contents of the
     *                   item at the given position in the data set.
     * @param pos        The position of the item within the adapter's data set.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Unchecked cast: the holder must be one produced by createHolder for this adapter.
        bindHolder((ItemViewHolder) viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    /**
     * Returns the underlying sorted list.
     *
     * @return The list
     */
    public SortedList<T> getItems() {
        return items;
    }

    /**
     * Returns the number of items.
     */
    @Override
    public int getDataItemCount() {
        return items.size();
    }

    /**
     * Batch editor used by {@link Editor} instances.
     */
    private class BatchEditor implements Editor<T> {
        /**
         * Changes are queued in call order and applied in that same order by commit.
         */
        private final List<Change<T>> changes = new ArrayList<>();

        /**
         * Replace given items with current items of the adapter.
         * <p>
         * All removal updates are dispatched first, then additions.
         *
         * @param newItems The new items to add to the adapter
         * @return The Editor instance
         * @see Editor#replaceAll(List)
         */
        @Override
        public Editor<T> replaceAll(final List<T> newItems) {
            // Only the reference to newItems is captured. Its contents are read when commit
            // runs, not when replaceAll is called, so later edits to that list take effect.
            changes.add(new Change<T>() {
                @Override
                public void apply(SortedList<T> sortedList) {
                    // Removal is decided by newItems.contains, which relies on T.equals rather
                    // than areItemsTheSame. Current items equal to one in newItems stay in the
                    // list.
                    List<T> toRemove = filter(new Filter<T>() {
                        @Override
                        public boolean accept(T item) {
                            return !newItems.contains(item);
                        }
                    });
                    for (int i = toRemove.size() - 1; i >= 0; i--) {
                        items.remove(toRemove.get(i));
                    }
                    // Runs only after every removal, giving the documented order of removals
                    // before additions.
                    items.addAll(newItems);
                }
            });
            return this;
        }

        /**
         * Applies all queued changes to the sorted list in one batch
         * and cleans up changes list
         */
        @Override
        public void commit() {
            // All queued changes run between this call and the matching call after the loop, both
            // on the same list.
            items.beginBatchedUpdates();
            for (Change change : changes) {
                change.apply(items);
            }
            items.endBatchedUpdates();
            // The queue is cleared only after every change has been applied. A second commit
            // with no new replaceAll calls applies nothing.
            changes.clear();
        }
    }

    /**
     * A deferred edit, held until commit applies it to the sorted list.
     */
    private interface Change<T extends Item> {
        void apply(SortedList<T> sortedList);
    }

    /**
     * An interface which can be used to filter items from the adapter.
     *
     * @param <T> Type of the items
     * @see SortedItemAdapter#filter(Filter)
     */
    public interface Filter<T> {
        /**
         * Implementation should return true for items that should be in the filtered list and
         * false for items which should be filtered out.
         *
         * @param item The item to check
         * @return {@code true} if the item should be in the results, {@code false} otherwise.
         */
        boolean accept(T item);
    }

    /**
     * A common interface for the items that will be used in the SortedItemAdapter.
     */
    public interface Item {
    }

    /**
     * A custom ViewHolder class that should be used with the SortedItemAdapter.
     *
     * @param <T> The type of the Item
     */
    public static abstract class ItemViewHolder<T extends Item> extends RecyclerView.ViewHolder {
        /**
         * Creates a new ViewHolder.
         *
         * @param itemView The root view of this ViewHolder
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Implementations should bind the given item into this item holder.
         *
         * @param item  The item that should be bound to this ViewHolder
         * @param pos   The index of the item in the sorted list
         */
        protected abstract void onBind(T item, int pos);

        /**
         * Binds the given item into this ViewHolder by passing it to {@link #onBind}.
         *
         * @param item The item that should be bound to this ViewHolder
         */
        public final void bind(T item, int pos) {
            // Final so that onBind is the only subclass hook for binding.
            onBind(item, pos);
        }
    }

    /**
     * An editor class that can be used to edit the sorted list in batches.
     *
     * @param <T> The type of the Item
     * @see SortedItemAdapter#edit()
     */
    public interface Editor<T extends Item> {
        /**
         * Replace given items with current items of the adapter.
         * <p>
         * All removal updates are dispatched first, then additions.
         *
         * @param items The new items to add to the adapter
         * @return The Editor instance
         */
        Editor<T> replaceAll(List<T> items);

        /**
         * Commits the changes to the underlying sorted list in a batch.
         */
        void commit();
    }
}
