/*
 * Loads AdMob ads for one Activity. Each public method builds its own ad object with a unit id
 * from string resources, starts a load with a default AdRequest, and acts only in listener
 * callbacks. The banner makes its container visible on load, the interstitial is shown as soon as
 * it loads, and the native ad is inflated from the caller's layout and filled by
 * populateUnifiedNativeAdView. The methods share no state except the activity, and each failure
 * callback logs its error code through Utils.adToast.
 */
package com.obdalia.utils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.obdalia.R;

/**
 * Loads AdMob ads for one activity, the counterpart of FaceBookAd.
 */
public class GoogleAdMob {
    /**
     * The activity serves as the context for the ad objects, the unit-id string lookups and the
     * native ad's inflation.
     */
    private Activity activity;

    public GoogleAdMob(Activity activity) {
        this.activity = activity;
    }

    /**
     * The view is added at once, but the container is only made visible in onAdLoaded.
     */
    public void setGoogleAdSmartBanner(LinearLayout adContainer) {
        AdView adView = new AdView(activity);
        // A smart banner takes its size from the screen width instead of using a fixed size.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container is expected to start hidden; if the load fails, this never runs
                // and the container keeps its previous visibility.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(Constants.TAG, "AdMob banner failed to load: " + errorCode);
                Utils.adToast("Google Ad Error: " + errorCode);
            }
        });

        adContainer.addView(adView);
        // The view is already in the container when loading starts, so the only change on success
        // is the visibility switch.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The interstitial is shown as soon as it finishes loading.
     */
    public void setInterstitialAd() {
        // Each call makes a new interstitial, and only its listener refers to it, so a second call
        // loads and shows a second ad.
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(Constants.TAG, "Interstitial ad is loaded and ready to be displayed!");
                // The ad is shown from the load callback, so the caller cannot choose when it
                // appears.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(Constants.TAG, "Interstitial ad failed to load: " + errorCode);
                Utils.adToast("Google Ad Error: " + errorCode);
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * layoutId must inflate to a UnifiedNativeAdView containing the TextViews ad_headline,
     * ad_body, ad_advertiser and the Button ad_call_to_action. Whatever the container held is
     * replaced by the ad.
     */
    public void setUnifiedNativeAd(LinearLayout adContainer, int layoutId) {
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.admob_native_id))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(activity)
                            .inflate(layoutId, adContainer, false);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // Clearing the container first means repeated loads leave only the newest
                    // native ad.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(Constants.TAG, "Native ad failed to load: " + errorCode);
                        Utils.adToast("Google NativeAd Error: " + errorCode);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Fills the four asset views by id and registers each one with the ad view, so every id must
     * exist in the caller's layout.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView advertiser = adView.findViewById(R.id.ad_advertiser);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);

        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        advertiser.setText(nativeAd.getAdvertiser());
        callToAction.setText(nativeAd.getCallToAction());

        // Registering each asset view tells the SDK which view shows which part of the ad.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setAdvertiserView(advertiser);
        adView.setCallToActionView(callToAction);
        // Binds the ad to the views registered above; it must come after them.
        adView.setNativeAd(nativeAd);
    }
}
