/*
 * Binding for a layout whose root is a CustomSwipeRefreshLayout containing a RecyclerView with the
 * id goods_recyclerview. It binds no data, so a pass only clears the dirty bits that invalidateAll
 * sets.
 */
package com.raldanex.ovoweb.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.widgets.CustomSwipeRefreshLayout;

public class RecyclerSwipeBindingImpl extends RecyclerSwipeBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The RecyclerView has no binding tag, so mapBindings finds it by this id and puts it in
        // slot 1.
        sViewsWithIds.put(R.id.goods_recyclerview, 1);
    }


    public RecyclerSwipeBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 2 slots: 0 for the root swipe layout and 1 for the RecyclerView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private RecyclerSwipeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The RecyclerView comes first here because the base constructor takes it before the swipe
        // layout, although it sits in slot 1.
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[1]
                , (CustomSwipeRefreshLayout) bindings[0]
        );
        // Only the root carries a binding tag to clear; the RecyclerView was found by id.
        this.swipeRefreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // A pass only clears the bits, so hasPendingBindings returns false after it.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
