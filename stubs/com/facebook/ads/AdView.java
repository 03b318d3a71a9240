// Stand-in for the Facebook Audience Network ad SDK, not the real SDK: only what the app calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner. A load always succeeds: onAdLoaded and onLoggingImpression are posted to the main
 * looper. The view stays empty apart from its height.
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        Log.d("AdStandIn", "facebook banner " + placementId + " loaded");
        AdListener listener = config.listener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdLoaded(this);
            listener.onLoggingImpression(this);
        });
    }

    public static final class LoadConfigBuilder {
        private AdListener listener;

        public LoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static final class LoadConfig {
        private final AdListener listener;

        private LoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
