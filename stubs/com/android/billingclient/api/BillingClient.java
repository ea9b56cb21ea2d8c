// Stand-in for Google Play Billing's BillingClient (not served by a public registry). No store is
// reached: the history holds only what a test's own call records, and a purchase flow ends
// with no purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static final List<Purchase> sRecordedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests only: replaces the purchase history with purchases of these skus. */
    public static void setPurchasesForTest(String... skus) {
        sRecordedPurchases.clear();
        for (String sku : skus) {
            sRecordedPurchases.add(new Purchase(sku));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(sRecordedPurchases));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
