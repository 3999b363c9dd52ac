// Stand-in for the Audience Network SDK's InterstitialAdListener (the SDK would call public ad hosts).
package com.facebook.ads;

/**
 * What an interstitial reports to the screen that shows it.
 */
public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
