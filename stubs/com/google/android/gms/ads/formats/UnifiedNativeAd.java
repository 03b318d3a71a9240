// Stand-in for the Google Mobile Ads SDK, not the real SDK: only what the app calls.
package com.google.android.gms.ads.formats;

/**
 * A loaded native ad with placeholder text.
 */
public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public String getHeadline() {
        return "Sample ad headline";
    }

    public String getBody() {
        return "Sample ad text";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Sample Advertiser";
    }
}
