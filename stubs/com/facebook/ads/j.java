// Stand-in for the native and interstitial ad service (not the real SDK): the interstitial
// listener; c(ad), as for native ads, reports that the ad has loaded.
package com.facebook.ads;

public interface j extends a_2 {
    void a(b ad, d error);

    void a(b ad);

    void b(b ad);

    void d(b ad);

    void e(b ad);
}
