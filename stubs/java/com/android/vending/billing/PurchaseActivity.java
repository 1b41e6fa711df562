package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Play Store's purchase screen (Google Play Billing can't be had here). It answers
 * at once, and it answers unpaid (user cancelled), unless a test's own call to
 * allowPurchase(productId) has let that product be bought once.
 */
public class PurchaseActivity extends Activity {
    private static final Set<String> purchasable = new HashSet<>();

    /**
     * For tests only: lets the next purchase of the product go through.
     */
    public static void allowPurchase(String productId) {
        purchasable.add(productId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String productId = getIntent().getStringExtra("ITEM_ID");
        if (purchasable.remove(productId)) {
            // The purchase data holds only productId and a random purchaseToken, and no
            // INAPP_DATA_SIGNATURE extra is set, unlike the Play Store's answer.
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                    "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}"));
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        finish();
    }
}
