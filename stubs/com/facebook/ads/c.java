// Stand-in for the native and interstitial ad service (not the real SDK): the ad-choices view,
// an image view that stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class c extends ImageView {
    public c(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
