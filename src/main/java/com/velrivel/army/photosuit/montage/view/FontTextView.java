/*
 * TextView that applies a typeface loaded from an asset font file in each of its three
 * constructors.
 */
package com.velrivel.army.photosuit.montage.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        applyCustomFont();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont();
    }

    /**
     * Creates a new Typeface from the asset on every call, with no caching, and throws if the
     * asset is missing.
     */
    public static Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(
                context.getAssets(),
                "SF-UI-Text-Medium.otf");
    }

    public void applyCustomFont() {
        // Skipped while the view is rendered in the layout editor preview.
        if (!isInEditMode()) {
            setTypeface(loadTypeface(getContext()));
        }
    }
}
