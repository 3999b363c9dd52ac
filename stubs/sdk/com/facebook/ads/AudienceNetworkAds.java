// Stand-in for the Audience Network SDK's AudienceNetworkAds (the SDK would call public ad hosts).
package com.facebook.ads;

import android.content.Context;

/**
 * The SDK's start: this stand-in has nothing to set up.
 */
public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /**
     * Does nothing, unlike the SDK, which sets itself up.
     */
    public static void initialize(Context context) {
    }
}
