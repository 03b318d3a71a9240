// Stand-in for the Facebook Audience Network ad SDK, not the real SDK: only what the app calls.
package com.facebook.ads;

/**
 * Any loaded ad; the listeners receive the ad object they were loaded for.
 */
public interface Ad {
}
