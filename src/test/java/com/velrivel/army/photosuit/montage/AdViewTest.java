/*
 * Robolectric tests for AdViewActivity, run against a local CatalogServer that serves a JSON file.
 * Each test points the static AppConfig.apiUrl at that server in @Before and puts the earlier URL
 * back in @After, because the field is shared by every test. The tests check that catalog entries
 * become list rows, that an empty catalog closes the screen, and that a failed request keeps it
 * open. They also cover rows opening store links, the double-back exit rule, and a native ad's
 * texts reaching their views.
 */
package com.velrivel.army.photosuit.montage;

import static com.velrivel.army.photosuit.montage.Testing.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.velrivel.army.photosuit.montage.adview.AdViewActivity;
import com.velrivel.army.photosuit.montage.cache.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private final String apiUrl = AppConfig.apiUrl;
    private CatalogServer catalog;

    @Before
    public void startCatalog() throws Exception {
        catalog = new CatalogServer(new File("stubs/catalog/apps.json"));
        AppConfig.apiUrl = catalog.url();
    }

    @After
    public void stopCatalog() {
        catalog.stop();
        AppConfig.apiUrl = apiUrl;
    }

    private AdViewActivity open() {
        return Robolectric.buildActivity(AdViewActivity.class).setup().get();
    }

    private static ListView list(AdViewActivity activity) {
        return (ListView) activity.findViewById(R.id.lstplaystorelist);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCatalogsAppsAndClosesWhenItListsNone() throws Exception {
        AdViewActivity activity = open();
        ListView list = list(activity);
        // The request completes asynchronously, so the looper idles until rows appear. Three
        // children means the two catalog apps at positions 1 and 2 plus the leading row.
        Testing.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("Police Photo Suit", text(list.getChildAt(1), R.id.txtname));
        assertEquals("Navy Photo Suit", text(list.getChildAt(2), R.id.txtname));
        assertEquals("Get it on Google Play", text(list.getChildAt(2), R.id.txtdescription));

        // A file holding only {} yields a catalog with no apps, and the new activity must then
        // finish by itself.
        catalog.stop();
        File none = File.createTempFile("apps", ".json");
        Files.write(none.toPath(), "{}".getBytes());
        catalog = new CatalogServer(none);
        AppConfig.apiUrl = catalog.url();
        AdViewActivity empty = open();
        Testing.idleUntil(empty::isFinishing);
    }

    @Test
    public void failedRequestLeavesTheScreenOpenAndEmpty() throws Exception {
        // Stopping the server makes the request fail. A log message starting with throwable
        // signals that the failure was handled.
        catalog.stop();
        AdViewActivity activity = open();
        Testing.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("throwable")));
        assertFalse(activity.isFinishing());
        // One item remains after the failure, so the adapter's leading entry does not depend on
        // the catalog.
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensItsLink() throws Exception {
        AdViewActivity activity = open();
        ListView list = list(activity);
        Testing.idleUntil(() -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        // Clicking the row starts an ACTION_VIEW whose data is the web store page for that app's
        // package.
        assertEquals("https://play.google.com/store/apps/details?id=com.velrivel.navy.photosuit",
                nextStarted().getDataString());
    }

    @Test
    public void backExitsOnlyWhenTappedAgainWithinThreeSeconds() {
        AdViewActivity activity = open();
        // The first press only warns. After three idle seconds the warning has lapsed, so the next
        // press warns again instead of exiting. Only a press that follows at once finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("Tap Again to exit", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Tap Again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeAdFillsItsViews() {
        AdViewActivity activity = open();
        View view = activity.getLayoutInflater().inflate(R.layout.nativeadviewitem, null);
        // An anonymous subclass supplies fixed texts, so inflateNativeAd is tested without loading
        // an ad.
        NativeAd ad = new NativeAd(activity, "ad") {
            @Override public String getAdTitle() { return "Title"; }
            @Override public String getAdCallToAction() { return "Install"; }
            @Override public String getAdSocialContext() { return "Subtitle"; }
        };
        AdViewActivity.inflateNativeAd(ad, view);
        assertEquals("Title", text(view, R.id.nativeAdTitle));
        assertEquals("Subtitle", text(view, R.id.nativeAdSubTitle));
        assertEquals("Install", text(view, R.id.txtNativeInstall));
        // Filling the ad must also make its container visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.natively).getVisibility());
    }
}
