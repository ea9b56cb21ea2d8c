// Stand-in for Google Mobile Ads' InterstitialAd (not served by a public registry). Nothing is
// fetched: loadAd marks the ad loaded at once, and show() reports it closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
