// Stand-in for the Audience Network SDK's Ad (the SDK would call public ad hosts): what a listener is told about.
package com.facebook.ads;

/**
 * An ad, as the listener callbacks name it.
 */
public interface Ad {
}
