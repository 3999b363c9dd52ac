// Stand-in for the Google Mobile Ads AdListener (the SDK would call public ad hosts and isn't served).
package com.google.android.gms.ads;

/**
 * The listener base with the named failure callback.
 */
public abstract class AdListener extends b_2 {
    public void onAdFailedToLoad(int errorCode) {
    }
}
