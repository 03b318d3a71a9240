// Stand-in for the Google Mobile Ads SDK, not the real SDK: only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The ad unit id must be set before loadAd. A load always succeeds: onAdLoaded is posted to the
 * main looper. show() displays nothing; it only logs.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null) {
            throw new IllegalStateException("stand-in InterstitialAd: set the ad unit id before loadAd");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (loaded) {
            Log.d("AdStandIn", "admob interstitial " + adUnitId + " shown");
        } else {
            Log.d("AdStandIn", "admob interstitial " + adUnitId + " not loaded yet");
        }
    }
}
