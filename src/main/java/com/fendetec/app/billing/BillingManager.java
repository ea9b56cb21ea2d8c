/*
 * Keeps one BillingClient per activity together with a flag for whether it is connected. Each
 * public request goes through executeServiceRequest, which runs it at once when connected or else
 * opens the connection first. destroy ends the connection and clears the flag, so a later request
 * reconnects.
 */
package com.fendetec.app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Connects to the billing service on demand, then queries the purchase history or starts a
 * purchase flow. A bought item takes effect where the history is read, at the next start.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final Activity mActivity;
    private final BillingClient mBillingClient;
    private boolean mIsServiceConnected;

    public BillingManager(Activity activity) {
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
    }

    public void queryPurchaseHistoryAsync(final String skuType,
                                          final PurchaseHistoryResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(skuType, listener);
            }
        });
    }

    /**
     * Compares each purchase's SKU with the wanted one; an empty list gives false.
     */
    public boolean isPurchased(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases) {
            if (sku.equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    public void startPurchaseFlow(final String sku, final String type) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
                mBillingClient.launchBillingFlow(mActivity, params);
            }
        });
    }

    public void destroy() {
        mBillingClient.endConnection();
        mIsServiceConnected = false;
    }

    private void executeServiceRequest(final Runnable request) {
        // When connected, the request runs at once on the calling thread.
        if (mIsServiceConnected) {
            request.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Only an OK setup marks the client connected and runs the request; any other code
                // leaves the request unrun and the flag false, so the next request tries to
                // connect again.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service clears the flag, so the next request reconnects instead of
                // using the lost connection.
                mIsServiceConnected = false;
            }
        });
    }
}
