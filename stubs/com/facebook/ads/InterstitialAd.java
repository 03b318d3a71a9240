// Stand-in for the Facebook Audience Network ad SDK, not the real SDK: only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A load always succeeds (onAdLoaded posted to the main looper). show() displays nothing: it logs
 * and posts onInterstitialDisplayed and onLoggingImpression.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    /**
     * Returns false, and does nothing, when no ad has loaded yet.
     */
    public boolean show() {
        if (!loaded) {
            Log.d("AdStandIn", "facebook interstitial " + placementId + " not loaded yet");
            return false;
        }
        Log.d("AdStandIn", "facebook interstitial " + placementId + " shown");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
            });
        }
        return true;
    }

    public static final class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static final class LoadConfig {
        private final InterstitialAdListener listener;

        private LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
