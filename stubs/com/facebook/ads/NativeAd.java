// Stand-in for the native and interstitial ad service (not the real SDK): a native ad. Loading
// reports "loaded" at once; its texts are empty and its images absent.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements com.facebook.ads.b {
    /** What to cache when loading; the stand-in caches nothing. */
    public enum b {
        e
    }

    private a_2 listener;

    public NativeAd(Context context, String placementId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(b cacheFlag) {
        if (listener != null) {
            listener.c(this);
        }
    }

    /** Title. */
    public String e() {
        return "";
    }

    /** Body. */
    public String f() {
        return "";
    }

    /** Call to action. */
    public String g() {
        return "";
    }

    /** Social context. */
    public String h() {
        return "";
    }

    /** Icon: absent. */
    public Bitmap c() {
        return null;
    }

    public static void a(Bitmap image, ImageView view) {
        view.setImageBitmap(image);
    }

    public void a(View view) {
    }

    public void a(View view, List<View> clickableViews) {
    }

    /** Unregisters the views of an earlier binding. */
    public void s() {
    }
}
