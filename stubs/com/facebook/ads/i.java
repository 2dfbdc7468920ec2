// Stand-in for the native and interstitial ad service (not the real SDK): an interstitial ad.
// Loading reports "loaded" at once; b() shows a loaded ad (showing shows nothing) and releases it.
package com.facebook.ads;

import android.content.Context;

public class i implements b {
    private j listener;
    public boolean loaded;
    public boolean shown;

    public i(Context context, String placementId) {
    }

    public void a(j listener) {
        this.listener = listener;
    }

    public void a() {
        loaded = true;
        if (listener != null) {
            listener.c(this);
        }
    }

    public void b() {
        shown |= loaded;
        loaded = false;
    }
}
