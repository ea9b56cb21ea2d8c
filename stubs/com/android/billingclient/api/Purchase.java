// Stand-in for Google Play Billing's Purchase (not served by a public registry).
package com.android.billingclient.api;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
