// Stand-in for the native and interstitial ad service (not the real SDK): an ad error.
package com.facebook.ads;

public class AdError {
}
