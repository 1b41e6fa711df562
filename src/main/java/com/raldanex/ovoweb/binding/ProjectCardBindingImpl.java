/*
 * Shows a PageEntry's timeAgo text on a saved-project card and sends taps on the card and on the
 * delete icon to a ProjectItemListener. The setters mark dirty bits and request a rebind.
 * executeBindings takes and clears the bits under the lock. It attaches the two listeners in the
 * first pass after invalidateAll and rewrites the text when the item bit or that listener bit is
 * set. Clicks read the current item and handler when they happen.
 */
package com.raldanex.ovoweb.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.generated.callback.OnClickListener;
import com.raldanex.ovoweb.savedProject.ProjectItemListener;
import com.raldanex.ovoweb.savedProject.model.PageEntry;

public class ProjectCardBindingImpl extends ProjectCardBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-only views: imageView takes slot 3 and title takes slot 4, after slots 0 to 2, which the
     * tagged views take.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.imageView, 3);
        sViewsWithIds.put(R.id.title, 4);
    }

    /**
     * timeAgoView is slot 1 and is a different view from the inherited titleView (slot 4); only
     * timeAgoView receives text.
     */
    private final TextView timeAgoView;
    /**
     * Slot 2, kept here because the base class has no field for it; it receives the id-2 click
     * callback.
     */
    private final AppCompatImageView deleteView;

    /**
     * All bits are set until the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;

    private final View.OnClickListener mCallback1;

    private final View.OnClickListener mCallback2;

    public ProjectCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 slots, for indexes 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ProjectCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (CardView) bindings[0]
                , (TextView) bindings[4]
        );
        // Clears the binding tags on the three tagged views, slots 0, 1 and 2.
        this.cardView.setTag(null);
        this.timeAgoView = (TextView) bindings[1];
        this.timeAgoView.setTag(null);
        this.deleteView = (AppCompatImageView) bindings[2];
        this.deleteView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 1);
        mCallback1 = new OnClickListener(this, 2);
        // Sets bit 0x4, so the first pass attaches the listeners and binds the text.
        invalidateAll();
    }

//        flag mapping
//        flag 0 (0x1L): item
//        flag 1 (0x2L): handler
    @Override
    public void setItem(PageEntry item) {
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setHandler(ProjectItemListener handler) {
        this.mHandler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset happen under the setters' lock, so a bit set during the pass
        // survives for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTimeAgo = null;
        com.raldanex.ovoweb.savedProject.model.PageEntry item = mItem;
        com.raldanex.ovoweb.savedProject.ProjectItemListener handler = mHandler;

        // 0x5 is the item bit 0x1 plus 0x4. After setItem alone, 0x1 & 0x5 = 0x1, so the text is
        // refreshed, while 0x1 & 0x4 = 0 leaves the listeners as they are.
        if ((dirtyFlags & 0x5L) != 0) {
                if (item != null) {
                    // A null item leaves the text null, which clears timeAgoView.
                    itemTimeAgo = item.timeAgo();
                }
        }
        // flag 2 (0x4L): listeners are attached once after invalidateAll
        if ((dirtyFlags & 0x4L) != 0) {
            // The callbacks are final and forward to the current handler, so one attachment lasts
            // for the binding's life.
            this.cardView.setOnClickListener(mCallback2);
            this.deleteView.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeAgoView, itemTimeAgo);
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the handler bit 0x2, which no pass reads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits with 0x4; the 0x5 mask still makes the next pass
                // refresh the text.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int callbackId, android.view.View callbackArg_0) {
        switch(callbackId) {
            case 1: {
                com.raldanex.ovoweb.savedProject.model.PageEntry item = mItem;
                boolean handlerJavaLangObjectNull = false;
                com.raldanex.ovoweb.savedProject.ProjectItemListener handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    // Only the item is passed here, not the clicked view as in case 2.
                    handler.onProjectSelected(item);
                }
                break;
            }
            case 2: {
                com.raldanex.ovoweb.savedProject.model.PageEntry item = mItem;
                boolean handlerJavaLangObjectNull = false;
                com.raldanex.ovoweb.savedProject.ProjectItemListener handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.onProjectAction(item, callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The ids are the ones setItem and setHandler notify.
        if (variableId == 1) {
            // A null value passes the cast; a value that is not a PageEntry throws
            // ClassCastException.
            setItem((PageEntry) variable);
        } else if (variableId == 2) {
            setHandler((ProjectItemListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever needs a rebind.
        return false;
    }
}
