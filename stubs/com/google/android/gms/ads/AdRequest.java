// Stand-in for the Google Mobile Ads SDK, not the real SDK: only what the app calls.
package com.google.android.gms.ads;

/**
 * Carries nothing: the stand-in answers every request the same way.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
