// Stand-in for the native and interstitial ad service (not the real SDK): a native ad. Loading
// reports onAdLoaded at once; its texts are empty and its images absent.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    /** What to cache when loading; the stand-in caches nothing. */
    public enum MediaCacheFlag {
        ALL
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag cacheFlag) {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    /** Absent. */
    public Bitmap getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Bitmap image, ImageView view) {
        view.setImageBitmap(image);
    }

    /**
     * Does nothing here, while the real SDK makes the view clickable and tracks impressions.
     */
    public void registerViewForInteraction(View view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** Unregisters the views of an earlier binding. */
    public void unregisterView() {
    }
}
