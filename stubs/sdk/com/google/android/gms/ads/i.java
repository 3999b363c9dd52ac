// Stand-in for the Google Mobile Ads interstitial (InterstitialAd), under the short name the app calls:
// it never loads an ad and touches no network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: a request is answered with "no fill" (code 3).
 */
public class i {
    /** the SDK's code for a request that found no ad */
    public static final int ERROR_CODE_NO_FILL = 3;

    private b_2 listener;
    private String adUnitId;

    public i(Context context) {
    }

    /**
     * isLoaded: never
     */
    public boolean a() {
        return false;
    }

    /**
     * show: there is nothing to show
     */
    public void b() {
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void setAdListener(b_2 listener) {
        a(listener);
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * loadAd: tells the listener that no ad came
     */
    public void a(d_2 request) {
        b_2 target = listener;
        if (target == null) {
            return;
        }
        // Answered inside the load call, unlike the SDK, which answers later.
        target.a(ERROR_CODE_NO_FILL);
        if (target instanceof AdListener) {
            ((AdListener) target).onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }
}
