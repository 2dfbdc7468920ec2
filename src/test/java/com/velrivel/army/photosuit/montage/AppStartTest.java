/*
 * Launches whatever activity the manifest's launcher intent names and checks that it is
 * PhotoSelect, with its native ad view bound and its banner hidden. It then draws the window into
 * a bitmap and saves it as a PNG.
 */
package com.velrivel.army.photosuit.montage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.velrivel.army.photosuit.montage.cache.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import catalog.CatalogServer;

/**
 * Starts the app as Android would: the launcher activity that the manifest names, with the
 * catalog stand-in on this machine, and writes a screenshot to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsIntoPhotoSelectWithItsNativeAdBound() throws Exception {
        CatalogServer catalog = new CatalogServer(new File("stubs/catalog/apps.json"));
        AppConfig.apiUrl = catalog.url();
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launch intent through the package manager tests the manifest's launcher
        // entry rather than a hard-coded class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class named by the intent's component is loaded by reflection. asSubclass throws
        // ClassCastException if it is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        assertTrue(activity instanceof PhotoSelect);
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.native_ad_container);
        // Exactly one child means the ad layout was added to the container once.
        assertEquals(1, container.getChildCount());
        ViewGroup adChoices = (ViewGroup) container.findViewById(R.id.ad_choices_container);
        assertTrue(adChoices.getChildAt(0) instanceof com.facebook.ads.AdChoicesView);
        // INVISIBLE rather than GONE, so the banner still takes up its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgbanner).getVisibility());

        View root = activity.getWindow().getDecorView();
        // Real pixels depend on the class's NATIVE graphics mode; the size comes from the laid-out
        // window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The result of mkdirs is ignored; the path is relative to the test run's working
        // directory.
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/PhotoSelect.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catalog.stop();
    }
}
