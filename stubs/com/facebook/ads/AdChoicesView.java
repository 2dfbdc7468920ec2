// Stand-in for the native and interstitial ad service (not the real SDK): the ad-choices view,
// an image view that stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdChoicesView extends ImageView {
    /**
     * Ignores both arguments and shows nothing, unlike the SDK's view, which shows the ad's
     * choices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
