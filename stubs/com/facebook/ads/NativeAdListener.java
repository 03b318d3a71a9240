// Stand-in for the Facebook Audience Network ad SDK, not the real SDK: only what the app calls.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
