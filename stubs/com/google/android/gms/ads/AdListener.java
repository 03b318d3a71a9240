// Stand-in for the Google Mobile Ads SDK, not the real SDK: only what the app calls.
package com.google.android.gms.ads;

/**
 * Override what is needed; the others do nothing.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
