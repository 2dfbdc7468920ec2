// Stand-in for the native and interstitial ad service (not the real SDK): the native ad under its
// other name.
package com.facebook.ads;

import android.content.Context;

public class m extends NativeAd {
    public m(Context context, String placementId) {
        super(context, placementId);
    }
}
