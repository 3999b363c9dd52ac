// Stand-in for the Audience Network SDK's InterstitialAd (the SDK would call public ad hosts): it never
// loads an ad and touches no network.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads: loadAd() reports "No fill" to the listener.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // The error arrives inside loadAd(), unlike the SDK, which reports later.
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * nothing is loaded, so nothing is shown
     */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
