/*
 * The constructor starts the purchase, and the answer arrives when the host passes its
 * onActivityResult on. The listener is told only when the answer has request code
 * REQUEST_PURCHASE, the activity's OK result, a response code of 0, and purchase JSON whose
 * productId equals the requested sku. Every other answer with that request code is swallowed
 * without a word.
 */
package com.raldanex.ovoweb.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import com.raldanex.ovoweb.util.ToastUtils;

/**
 * Buys one product from the store: the constructor starts the store's purchase screen, and the
 * host hands the result to handleActivityResult, which tells the listener once the product is
 * paid. The store is reached by the action ACTION_PURCHASE.
 */
public class BillingHelper {
    public static final int REQUEST_PURCHASE = 10001;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_ITEM_ID = "ITEM_ID";
    public static final String EXTRA_ITEM_TYPE = "ITEM_TYPE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int RESULT_OK = 0;

    private final String sku;
    private PurchaseListener listener;

    public BillingHelper(Activity activity, String type, String sku, PurchaseListener listener) {
        this.sku = sku;
        this.listener = listener;
        try {
            activity.startActivityForResult(new Intent(ACTION_PURCHASE)
                    .putExtra(EXTRA_ITEM_ID, sku).putExtra(EXTRA_ITEM_TYPE, type), REQUEST_PURCHASE);
        } catch (ActivityNotFoundException e) {
            // With no app for the action only this toast appears, and no result will ever arrive.
            ToastUtils.show(activity, "Store not available");
        }
    }

    /**
     * Returns whether the result was the purchase's. The listener hears only of a completed
     * purchase of this product.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) return false;
        // Two codes are checked: Activity.RESULT_OK is the activity's result, while RESULT_OK here
        // is the store's response code 0. A missing response code reads as -1 and counts as
        // failure. A released helper also stops here.
        if (resultCode != Activity.RESULT_OK || data == null || listener == null
                || data.getIntExtra(RESPONSE_CODE, -1) != RESULT_OK) return true;
        String purchase = data.getStringExtra(INAPP_PURCHASE_DATA);
        if (purchase == null) return true;
        try {
            String productId = new JSONObject(purchase).getString("productId");
            // A purchase of another product is ignored, yet the result is still reported as
            // handled.
            if (sku.equals(productId)) listener.onPurchased(productId);
        } catch (JSONException e) {
            // Purchase data that can't be read counts as no purchase.
        }
        return true;
    }

    /**
     * After release the listener hears nothing more.
     */
    public void release() {
        listener = null;
    }

    public interface PurchaseListener {
        void onPurchased(String productId);
    }
}
