// Stand-in for the native and interstitial ad service (not the real SDK): an interstitial ad.
// Loading reports onAdLoaded at once; show() shows a loaded ad (showing shows nothing) and uses
// it up.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    public boolean loaded;
    public boolean shown;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Unlike the real SDK, never calls onInterstitialDisplayed or onInterstitialDismissed.
     */
    public void show() {
        shown |= loaded;
        loaded = false;
    }
}
