/*
 * Shows a native express ad only to users who have not bought ad removal. check asks
 * BillingManager asynchronously for the in-app purchase history. Its callback calls showAds, which
 * sets up muted video, attaches a listener that shows or hides the view, and starts loading the
 * ad.
 */
package com.fendetec.app.util;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.fendetec.app.billing.BillingManager;

import java.util.List;

public class NativeExpressAds {
    /**
     * The view is made visible only once an ad loads and is set to GONE on failure, so before that
     * it keeps whatever visibility the layout gave it.
     */
    private static void showAds(NativeExpressAdView mNativeExpressAdView) {
        mNativeExpressAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());

        VideoController mVideoController = mNativeExpressAdView.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        mNativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mNativeExpressAdView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mNativeExpressAdView.setVisibility(View.GONE);
            }
        });

        AdRequest request = new AdRequest.Builder().build();
        mNativeExpressAdView.loadAd(request);
    }

    public static void check(NativeExpressAdView mNativeExpressAdView, Activity mActivity) {
        // A new BillingManager is created on each call.
        final BillingManager mBillingManager = new BillingManager(mActivity);
        mBillingManager.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                        // Ads load only on an OK response with a non-null list in which off_ads is
                        // not purchased; any other response leaves the view untouched.
                        if(responseCode == BillingClient.BillingResponse.OK
                                && purchasesList != null
                                && !mBillingManager.isPurchased(purchasesList, "off_ads")) {
                            showAds(mNativeExpressAdView);
                        }
                    }
                });
    }
}
