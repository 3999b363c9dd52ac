// Stand-in for the Google Mobile Ads listener base, under the short name the app calls (the SDK would
// call public ad hosts and isn't served).
package com.google.android.gms.ads;

/**
 * An interstitial's listener: a() opened, a(int) failed to load with a code, b() left the app,
 * c() closed, d() loaded. Each does nothing unless a screen overrides it.
 */
public abstract class b_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
