// Stand-in for the Google Mobile Ads SDK, not the real SDK: only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner. The ad size and ad unit id must be set before loadAd. A load always succeeds:
 * onAdLoaded is posted to the main looper. The view stays empty apart from its height.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinimumHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("stand-in AdView: set the ad size and ad unit id before loadAd");
        }
        Log.d("AdStandIn", "admob banner " + adUnitId + " loaded");
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adListener.onAdLoaded());
        }
    }
}
