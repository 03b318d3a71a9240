// Stand-in for the Facebook Audience Network ad SDK, not the real SDK: only what the app calls.
package com.facebook.ads;

/**
 * A banner size, given by its height in dp; the width follows the container.
 */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
