/*
 * A mutable holder with public fields and no logic; both fields start null until a reader fills
 * them.
 */
package com.velrivel.army.photosuit.montage.model;

import android.graphics.Bitmap;

/**
 * One suit overlay from the assets: its picture and its file name.
 */
public class SuitItem {
    public Bitmap bitmap;
    public String name;
}
