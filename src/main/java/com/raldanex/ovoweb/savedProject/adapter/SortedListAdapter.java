/*
 * Generic RecyclerView adapter that keeps its items in an androidx SortedList. The list callback
 * orders items with the given comparator and asks the subclass whether two items are the same
 * entry or have the same content. It turns each insert, removal, move and change into the matching
 * notify call, so the RecyclerView updates only the rows affected. Subclasses supply a view holder
 * per view type and bind through BaseViewHolder. Changes can be queued through edit() and are
 * applied together on commit().
 */
package com.raldanex.ovoweb.savedProject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class SortedListAdapter<T extends SortedListAdapter.Item> extends RecyclerView.Adapter {

    private final LayoutInflater inflater;
    private final Comparator<T> comparator;
    /**
     * Protected so subclasses can read and change the list directly; every change goes through the
     * callback below and reaches the adapter as a notify call.
     */
    protected final SortedList<T> items;

    public SortedListAdapter(Context context, Class<T> itemClass, Comparator<T> comparator) {
        inflater = LayoutInflater.from(context);
        this.comparator = comparator;
        items = new SortedList<>(itemClass, new SortedList.Callback<T>() {
            @Override
            public int compare(T item1, T item2) {
                return SortedListAdapter.this.comparator.compare(item1, item2);
            }

            @Override
            public void onInserted(int position, int count) {
                SortedListAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return SortedListAdapter.this.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public void onRemoved(int position, int count) {
                SortedListAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return SortedListAdapter.this.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                SortedListAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                SortedListAdapter.this.notifyItemRangeChanged(position, count);
            }
        });
    }

    public SortedList<T> getItems() {
        return items;
    }

    protected abstract BaseViewHolder<? extends T> createViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                                    int viewType);

    public final BaseViewHolder<? extends T> inflateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(inflater, parent, viewType);
    }

    /**
     * Walks the current items in sorted order and returns a new list of the matches, leaving the
     * SortedList unchanged.
     */
    public final List<T> filter(ItemFilter<T> filter) {
        List<T> filtered = new ArrayList<>();
        final int count = items.size();
        for (int i = 0; i < count; i++) {
            T item = items.get(i);
            if (filter.matches(item)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public final void bindViewHolder(BaseViewHolder<? extends T> holder, int position) {
        ((BaseViewHolder) holder).bind(items.get(position),position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder<? extends T>)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    protected abstract boolean areItemsTheSame(T oldItem, T newItem);

    protected abstract boolean areContentsTheSame(T oldItem, T newItem);

    /**
     * Each call returns a new editor with its own queue, and nothing changes until commit.
     */
    public final Editor<T> edit() {
        return new BatchEditor();
    }

    private class BatchEditor implements Editor<T> {

        private final List<BatchAction<T>> pending = new ArrayList<>();

        @Override
        public Editor<T> remove(final T item) {
            pending.add(new BatchAction<T>() {
                @Override
                public void apply(SortedList<T> items) {
                    items.remove(item);
                }
            });
            return this;
        }

        @Override
        public Editor<T> replaceAll(final List<T> newItems) {
            pending.add(new BatchAction<T>() {
                @Override
                public void apply(SortedList<T> items) {
                    // Old items absent from newItems, judged by the new list's contains, which
                    // uses equals rather than areItemsTheSame.
                    List<T> oldItemsMissingFromNew = filter(new ItemFilter<T>() {
                        @Override
                        public boolean matches(T item) {
                            return !newItems.contains(item);
                        }
                    });

                    for (int i = oldItemsMissingFromNew.size() - 1; i >= 0; i--) {
                        items.remove(oldItemsMissingFromNew.get(i));
                    }
                    // Items that areItemsTheSame matches to an existing one replace it in place
                    // and are reported through onChanged when their contents differ; the rest are
                    // inserted.
                    items.addAll(newItems);
                }
            });
            return this;
        }

        @Override
        public void commit() {
            // Batching merges the notifications from all queued actions, so the adapter receives
            // combined range events when endBatchedUpdates runs.
            items.beginBatchedUpdates();
            for (BatchAction<T> action : pending) {
                action.apply(items);
            }
            items.endBatchedUpdates();
            // Clearing lets the same editor be reused; a second commit with nothing queued changes
            // nothing.
            pending.clear();
        }
    }

    private interface BatchAction<T extends Item> {
        void apply(SortedList<T> items);
    }

    public interface ItemFilter<T> {
        boolean matches(T item);
    }

    public interface Editor<T extends Item> {

        Editor<T> remove(T item);

        Editor<T> replaceAll(List<T> items);

        void commit();
    }

    public interface Item {
    }

    public static abstract class BaseViewHolder<T extends Item> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Final so that every bind goes through onBind with the item and its adapter position.
         */
        public final void bind(T item, int position) {
            onBind(item,position);
        }

        protected abstract void onBind(T item, int position);
    }
}
