// Stand-in for the Audience Network SDK's AdError (the SDK would call public ad hosts): why no ad came.
package com.facebook.ads;

/**
 * The reason an ad did not load.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
