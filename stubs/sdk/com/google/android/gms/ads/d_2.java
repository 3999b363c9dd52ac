// Stand-in for the Google Mobile Ads request (AdRequest), under the short name the app calls.
package com.google.android.gms.ads;

/**
 * An ad request; made by its builder {@link a_2}.
 */
public class d_2 {
    private d_2() {
    }

    /**
     * The request's builder: a() builds the request.
     */
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
