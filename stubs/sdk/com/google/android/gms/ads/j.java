// Stand-in for the Google Mobile Ads start (MobileAds), under the short name the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The SDK's start: this stand-in has nothing to set up.
 */
public class j {
    private j() {
    }

    /**
     * Empty here, unlike MobileAds, whose start sets up the ads SDK.
     */
    public static void a(Context context, String appId) {
    }
}
