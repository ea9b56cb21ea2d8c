// Stand-in for Google Mobile Ads' NativeExpressAdView (not served by a public registry). Nothing
// is fetched: the view shows a plain "Ad" placeholder, and loadAd reports it loaded at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {
    private final VideoController mVideoController = new VideoController();
    private AdListener mAdListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setMinHeight(60);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setVideoOptions(VideoOptions videoOptions) {
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }
}
