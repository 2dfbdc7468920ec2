// Stand-in for the native and interstitial ad service (not the real SDK): an ad.
package com.facebook.ads;

/**
 * Empty in this stub, unlike the SDK's Ad, which declares destroy.
 */
public interface Ad {
}
