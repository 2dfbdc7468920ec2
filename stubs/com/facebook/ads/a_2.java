// Stand-in for the native and interstitial ad service (not the real SDK): the native ad listener;
// c(ad) reports that the ad has loaded.
package com.facebook.ads;

public interface a_2 {
    void c(b ad);
}
