// Stand-in for the Facebook Audience Network ad SDK, not the real SDK: only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * What NativeAd and NativeBannerAd share. A load always succeeds: onMediaDownloaded (only with
 * MediaCacheFlag.ALL) and onAdLoaded are posted to the main looper, and the getters answer
 * placeholder text. Registering views makes the clickable ones report onAdClicked and posts
 * onLoggingImpression.
 */
public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        NONE,
        ALL
    }

    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private NativeAdListener listener;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        Log.d("AdStandIn", "facebook native ad " + placementId + " loaded");
        listener = config.listener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (config.mediaCacheFlag == MediaCacheFlag.ALL) {
                listener.onMediaDownloaded(this);
            }
            listener.onAdLoaded(this);
        });
    }

    public String getAdvertiserName() {
        return "Sample Advertiser";
    }

    public String getAdBodyText() {
        return "Sample ad text";
    }

    public String getAdSocialContext() {
        return "Sample social context";
    }

    public boolean hasCallToAction() {
        // Always true in this stub, whereas the real SDK reports whether the loaded ad carries a
        // call to action.
        return true;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    void registerClickableViews(List<View> clickableViews) {
        unregisterView();
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registeredViews.add(view);
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoggingImpression(this));
        }
    }

    public static final class LoadConfigBuilder {
        private NativeAdListener listener;
        private MediaCacheFlag mediaCacheFlag = MediaCacheFlag.NONE;

        public LoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfigBuilder withMediaCacheFlag(MediaCacheFlag mediaCacheFlag) {
            this.mediaCacheFlag = mediaCacheFlag;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener, mediaCacheFlag);
        }
    }

    public static final class LoadConfig {
        private final NativeAdListener listener;
        private final MediaCacheFlag mediaCacheFlag;

        private LoadConfig(NativeAdListener listener, MediaCacheFlag mediaCacheFlag) {
            this.listener = listener;
            this.mediaCacheFlag = mediaCacheFlag;
        }
    }
}
