/*
 * Loads Facebook Audience Network ads for one Activity and places them into containers the caller
 * supplies. The banner methods create an AdView at a fixed size, attach it to the container at
 * once, and make the container visible when the ad loads. The interstitial method shows its ad as
 * soon as it loads. The native and native-banner methods wait for onAdLoaded, then inflate a
 * layout, fill it from the ad's assets and register its clickable views. Placement IDs come from
 * string resources, and results arrive through listener callbacks rather than on return.
 */
package com.obdalia.utils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.obdalia.R;

import java.util.ArrayList;
import java.util.List;

public class FaceBookAd {
    /**
     * Only the Activity is kept, as context for the ads and the inflater; no ad object is held
     * between calls.
     */
    private Activity activity;

    public FaceBookAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds the AdView to the container at once but makes the container visible only when the ad
     * loads; on error the container keeps the visibility the caller gave it.
     */
    public void setFaceBookBanner90Height(LinearLayout adContainer) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_90);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(Constants.TAG, adError.getErrorMessage());
                // This banner reports errors through Utils.adToast; the other methods call this
                // class's private adToast.
                Utils.adToast("Facebook Ad Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // The listener's callbacks arrive later, on success or failure; the view is added without
        // waiting for them.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        adContainer.addView(adView);
    }

    /**
     * Uses the same placement as the other two banners, since all three read
     * R.string.fb_banner_id; only the 300x250 rectangle size differs.
     */
    public void setFaceBookBanner300x250(LinearLayout adContainer) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner_id), AdSize.RECTANGLE_HEIGHT_250);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(Constants.TAG, adError.getErrorMessage());
                adToast("Facebook Ad Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        adContainer.addView(adView);
    }

    public void setFaceBookBanner50Height(LinearLayout adContainer) {
        AdView adView = new AdView(activity, activity.getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(Constants.TAG, adError.getErrorMessage());
                adToast("Facebook Ad Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        adContainer.addView(adView);
    }

    /**
     * The ad is referenced only by this method and its listener, and onAdLoaded shows it at once,
     * so it appears whenever loading finishes, not at a moment the caller picks.
     */
    public void setInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(activity, activity.getString(R.string.fb_interstitial_id));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(Constants.TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(Constants.TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(Constants.TAG, "Interstitial adError: " + adError.getErrorMessage());
                adToast("Facebook Ad Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(Constants.TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(Constants.TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(Constants.TAG, "Interstitial ad impression logged!");
            }
        };

        // Loading starts here; the ad is displayed only from onAdLoaded.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Nothing is added to the container until onAdLoaded inflates and binds the ad, so a failed
     * load leaves the container unchanged.
     */
    public void setFacebookNativeAd(LinearLayout adContainer) {
        NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.fb_native_id));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                adToast("Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(Constants.TAG, "Native ad failed to load: " + adError.getErrorMessage());
                adToast("Facebook NaticeAd Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                inflateNativeAd(nativeAd, adContainer);
                adToast("Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(Constants.TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(Constants.TAG, "Native ad impression logged!");
            }
        };

        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media, after which
        // onMediaDownloaded is called.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build());
    }

    private void inflateNativeAd(NativeAd nativeAd, LinearLayout adContainer) {
        // Clears any earlier binding, so the ad is tied only to the views registered at the end of
        // this method.
        nativeAd.unregisterView();

        // A new NativeAdLayout is appended on each call, so loading twice into one container shows
        // two ads.
        NativeAdLayout adView = new NativeAdLayout(activity);
        adContainer.addView(adView);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated against adView for its layout parameters but not attached, then added
        // explicitly; the cast requires the root of native_ad_lay to be a LinearLayout.
        LinearLayout llView = (LinearLayout) inflater.inflate(R.layout.native_ad_lay, adView, false);
        adView.addView(llView);

        LinearLayout adChoicesContainer = llView.findViewById(R.id.ad_choices_container);
        // The AdChoices view is bound to this ad and its NativeAdLayout, and it replaces whatever
        // the container held before.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adView);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        MediaView nativeAdIcon = llView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = llView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = llView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = llView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = llView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = llView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = llView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks; the media and icon views
        // are passed separately so the SDK renders into them.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(llView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * layoutId names the layout to inflate. Its root must be a LinearLayout, its
     * ad_choices_container must be a RelativeLayout, and it must hold the title, social context,
     * sponsored label, icon and call-to-action IDs used below.
     */
    public void setFacebookNativeBannerAd(LinearLayout adContainer, Integer layoutId) {
        NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.fb_native_banner_id));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(Constants.TAG, "Native ad finished downloading all assets.");
            }

            // Errors here are only logged, while the other ad methods also pass them to adToast.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(Constants.TAG, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                adToast("Native ad is loaded and ready to be displayed!");
                inflateNativeBannerAd(nativeBannerAd, layoutId, adContainer);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(Constants.TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(Constants.TAG, "Native ad impression logged!");
            }
        };

        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * Follows the same binding steps as inflateNativeAd, but without body text or a media view;
     * the ad's image goes into the icon view.
     */
    private void inflateNativeBannerAd(NativeBannerAd nativeBannerAd, Integer layoutId, LinearLayout adContainer) {
        nativeBannerAd.unregisterView();

        NativeAdLayout adView = new NativeAdLayout(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout llView = (LinearLayout) inflater.inflate(layoutId, adView, false);
        adView.addView(llView);
        // The wrapper is appended on each call, so repeated loads into one container stack up.
        adContainer.addView(adView);

        // The value is cast by assignment, so a layout in which this ID is not a RelativeLayout
        // fails here with a ClassCastException.
        RelativeLayout adChoicesContainer = llView.findViewById(R.id.ad_choices_container);
        AdOptionsView adChoicesView = new AdOptionsView(activity, nativeBannerAd, adView);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = llView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = llView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = llView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeIconView = llView.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = llView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button are clickable; nativeIconView receives the icon, and a
        // native banner has no separate media view.
        nativeBannerAd.registerViewForInteraction(llView, nativeIconView, clickableViews);
    }

    private void adToast(String msg) {
    }
}
