/*
 * Fills the feed card from a ShoppingItem and routes its five clickable views to an
 * ItemActionListener. setItem and setHandler store the value, set a dirty bit and request a
 * rebind. executeBindings later takes and clears the bits under the lock and writes only the parts
 * whose bits are set. Listeners are attached in the first pass after invalidateAll, and every
 * click goes through _internalCallbackOnClick, which reads the current item and handler at that
 * moment.
 */
package com.raldanex.ovoweb.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.generated.callback.OnClickListener;
import com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.widgets.RibbonView;
import com.raldanex.ovoweb.widgets.ScaledImageView;

public class GoodsFeedCardBindingImpl extends GoodsFeedCardBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with an id but no binding expression. Their numbers are slots in the array mapBindings
     * returns, after slots 0 to 7, which the binding-tagged views take.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.top_layout, 8);
        sViewsWithIds.put(R.id.imageView, 9);
        sViewsWithIds.put(R.id.title, 10);
        sViewsWithIds.put(R.id.popup_menu, 11);
        sViewsWithIds.put(R.id.description, 12);
        sViewsWithIds.put(R.id.mini_bar, 13);
        sViewsWithIds.put(R.id.ribbonView, 14);
    }

    /**
     * All bits are set until the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;

    /**
     * Each callback carries an id that _internalCallbackOnClick switches on. The number in the
     * field name differs from that id; for example, mCallback3 has id 2.
     */
    private final View.OnClickListener mCallback3;

    private final View.OnClickListener mCallback4;

    private final View.OnClickListener mCallback5;

    private final View.OnClickListener mCallback6;

    private final View.OnClickListener mCallback7;

    public GoodsFeedCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 15 is the slot count, one for each index from 0 to 14 used below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private GoodsFeedCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root card, slots 1 to 7 are the tagged views and slots 8 to 14 are the
        // id-only views from sViewsWithIds. localFieldCount is 0 because no observable fields are
        // tracked.
        super(bindingComponent, root, 0
                , (CardView) bindings[0]
                , (TextView) bindings[12]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (ScaledImageView) bindings[9]
                , (TextView) bindings[1]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[11]
                , (RibbonView) bindings[14]
                , (AppCompatImageView) bindings[4]
                , (AppCompatImageView) bindings[5]
                , (TextView) bindings[3]
                , (TextView) bindings[10]
                , (LinearLayout) bindings[8]
                , (TextView) bindings[2]
        );
        // Clears the binding tags mapBindings used to find these eight views; the id-only views
        // have no such tag to clear.
        this.cardView.setTag(null);
        this.nameView.setTag(null);
        this.detailView.setTag(null);
        this.priceView.setTag(null);
        this.favoriteIcon.setTag(null);
        this.shareIcon.setTag(null);
        this.addButton.setTag(null);
        this.buyButton.setTag(null);
        // Links this binding to the root so that DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 2);
        mCallback4 = new OnClickListener(this, 1);
        mCallback7 = new OnClickListener(this, 5);
        mCallback5 = new OnClickListener(this, 4);
        mCallback6 = new OnClickListener(this, 3);
        // Sets the listener bit, so the first executeBindings attaches the click listeners and,
        // through the 0x5 mask, binds the text as well.
        invalidateAll();
    }

//        flag mapping
//        flag 0 (0x1L): item
//        flag 1 (0x2L): handler
    @Override
    public void setItem(ShoppingItem item) {
        // The item is stored before the bit is set, so any pass that sees the bit also sees this
        // item.
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        // Schedules executeBindings rather than running it now. Setters called before that pass
        // share it, with their bits combined by OR.
        super.requestRebind();
    }
    @Override
    public void setHandler(ItemActionListener handler) {
        this.mHandler = handler;
        synchronized(this) {
            // No binding step reads this flag. The click callback reads mHandler at click time, so a new
            // handler takes effect without a rebind.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset happen under the same lock the setters use, so a setter that runs
        // during the pass leaves its bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemThumbnail = null;
        java.lang.String itemRelativeTime = null;
        // Read once, so the whole pass uses one item even if setItem runs meanwhile.
        com.raldanex.ovoweb.templateShopping.model.ShoppingItem item = mItem;
        com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener handler = mHandler;

        // 0x5 is the item bit 0x1 plus the listener bit 0x4. After setItem alone, 0x1 & 0x5 = 0x1,
        // so the text is rebound; after invalidateAll, 0x4 & 0x5 = 0x4, so the text is bound too.
        if ((dirtyFlags & 0x5L) != 0) {
                if (item != null) {
                    // getThumbnail() goes to nameView and getRelativeTime() goes to priceView.
                    itemThumbnail = item.getThumbnail();
                    itemRelativeTime = item.getRelativeTime();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null item both strings stay null, and the views' text is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, itemThumbnail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceView, itemRelativeTime);
        }
        // flag 2 (0x4L): listeners are attached once after invalidateAll
        if ((dirtyFlags & 0x4L) != 0) {
            // After setItem alone, 0x1 & 0x4 = 0, so this is skipped. The listener objects are
            // final and forward to whatever handler is current, so attaching them once is enough.
            this.detailView.setOnClickListener(mCallback7);
            this.favoriteIcon.setOnClickListener(mCallback6);
            this.shareIcon.setOnClickListener(mCallback5);
            this.addButton.setOnClickListener(mCallback3);
            this.buyButton.setOnClickListener(mCallback4);
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the 0x2 handler bit, which no pass reads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                // Replaces the bits rather than ORing them. A dropped 0x1 still leads to the text
                // being rebound, because the 0x5 mask covers 0x4.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Dispatches by the id each OnClickListener was built with. mItem is read at click time, so the
     * current item is passed even if it may be null. A null handler drops the click.
     */
    @Override
    public final void _internalCallbackOnClick(int callbackId, android.view.View callbackArg_0) {
        // Ids that no case lists fall through the switch and the click is ignored.
        switch(callbackId) {
            // Id 1 comes from mCallback4 on buyButton.
            case 1: {
                com.raldanex.ovoweb.templateShopping.model.ShoppingItem item = mItem;
                boolean handlerJavaLangObjectNull = false;
                com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.openLink(item, callbackArg_0);
                }
                break;
            }
            // Id 2 comes from mCallback3 on addButton.
            case 2: {
                com.raldanex.ovoweb.templateShopping.model.ShoppingItem item = mItem;
                boolean handlerJavaLangObjectNull = false;
                com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.purchase(item, callbackArg_0);
                }
                break;
            }
            // Id 3 comes from mCallback6 on favoriteIcon.
            case 3: {
                com.raldanex.ovoweb.templateShopping.model.ShoppingItem item = mItem;
                boolean handlerJavaLangObjectNull = false;
                com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.toggleSelection(item, callbackArg_0);
                }
                break;
            }
            // Id 4 comes from mCallback5 on shareIcon.
            case 4: {
                com.raldanex.ovoweb.templateShopping.model.ShoppingItem item = mItem;
                boolean handlerJavaLangObjectNull = false;
                com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.share(item, callbackArg_0);
                }
                break;
            }
            // Id 5 comes from mCallback7 on detailView.
            case 5: {
                com.raldanex.ovoweb.templateShopping.model.ShoppingItem item = mItem;
                boolean handlerJavaLangObjectNull = false;
                com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener handler = mHandler;

                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {
                    handler.toggleDescription(item, callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The ids are the ones setItem and setHandler notify.
        if (variableId == 1) {
            // A null value passes the cast; a value that is not a ShoppingItem throws
            // ClassCastException.
            setItem((com.raldanex.ovoweb.templateShopping.model.ShoppingItem) variable);
        } else if (variableId == 2) {
            setHandler((com.raldanex.ovoweb.templateShopping.listeners.ItemActionListener) variable);
        } else {
            // Returning false tells the caller this layout has no variable with that id.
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
