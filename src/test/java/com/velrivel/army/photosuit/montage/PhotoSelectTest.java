/*
 * Robolectric tests for PhotoSelect, covering how each control checks features and permissions,
 * which request code it uses, and which screen or link it opens. The codes seen are 0 for camera,
 * 1 for my work, 2 for the gallery permission and 102 for the gallery pick.
 * onRequestPermissionsResult is also called directly for every code with granted, denied and empty
 * results. @After restores AppConfig.enabled, since one test turns ads off in that static field.
 */
package com.velrivel.army.photosuit.montage;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.velrivel.army.photosuit.montage.Testing.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.velrivel.army.photosuit.montage.adview.AdViewActivity;
import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {
    private PhotoSelect activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(PhotoSelect.class).setup().get();
        // The shadow records requested permissions and started activities for the assertions.
        shadow = shadowOf(activity);
    }

    @After
    public void restore() {
        AppConfig.enabled = true;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private String started() {
        Intent intent = nextStarted();
        // Null when nothing was started, so tests can assert that no screen opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A media store that gives the path for content://media/external/images/media/1. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row holding path in the DATA column, whatever URI or
            // projection is asked for; UriPathResolver reads that column.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryPickOpensTheEditorOnlyForAnExistingPhoto() throws Exception {
        click(R.id.lygallery);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[] { READ_EXTERNAL_STORAGE }, new int[] { PERMISSION_GRANTED });
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // The picker is also the next started intent, so it is drained here before the result
        // checks.
        assertEquals(picker.intent, nextStarted());

        File photo = Testing.photo();
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Editor_Activity.class.getName(), started());
        // For a file: URI, the file's path is stored in ImageCacheHelper.cacheDir before the
        // editor opens.
        assertEquals(photo.getPath(), ImageCacheHelper.cacheDir);

        MediaStoreProvider.path = Testing.photo().getPath();
        // Registering under the media authority sends the content: URI below to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity.onActivityResult(102, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(Editor_Activity.class.getName(), started());
        assertEquals(MediaStoreProvider.path, ImageCacheHelper.cacheDir);

        activity.onActivityResult(102, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A file that does not exist blocks the editor and shows a toast instead.
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.jpg"))));
        assertNull(started());
        assertEquals("Please Select Proper Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraAsksForWhatIsMissingAndOpensCameraView() {
        // Without FEATURE_CAMERA the control only toasts and asks for no permission.
        click(R.id.lycamera);
        assertEquals("This device has no camera!", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        grant(CAMERA);
        click(R.id.lycamera);
        // With CAMERA already granted, only READ_EXTERNAL_STORAGE is requested, under code 0, and
        // nothing opens until it is granted.
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] { READ_EXTERNAL_STORAGE }, shadow.getLastRequestedPermission().requestedPermissions);
        assertNull(started());

        grant(READ_EXTERNAL_STORAGE);
        click(R.id.lycamera);
        assertEquals(CameraView.class.getName(), started());
    }

    @Test
    public void myWorkOpensTheAlbumOnceStorageIsGranted() {
        click(R.id.lymywork);
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[] { READ_EXTERNAL_STORAGE }, new int[] { PERMISSION_GRANTED });
        assertEquals(AlbumsActivity.class.getName(), started());
    }

    @Test
    public void permissionResultsOpenTheirScreenUnlessDenied() {
        String[][] opened = {
                { CameraView.class.getName(), null, CameraView.class.getName() },
                { AlbumsActivity.class.getName(), null, AlbumsActivity.class.getName() },
                { null, null, null } };
        // Rows are granted, denied and an empty result array. Codes 0 and 1 open their screen for
        // granted and for empty results, but not for denied. Code 2 starts the 102 picker in the
        // same cases, and the expected -1 for row 1 means no picker.
        int[][] results = { { PERMISSION_GRANTED }, { PERMISSION_DENIED }, {} };
        for (int code = 0; code < 3; code++) {
            for (int r = 0; r < results.length; r++) {
                activity.onRequestPermissionsResult(code, new String[] { READ_EXTERNAL_STORAGE }, results[r]);
                if (code == 2) {
                    ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
                    assertEquals(r == 1 ? -1 : 102, picker == null ? -1 : picker.requestCode);
                } else {
                    // The message names the code and the row, so a failing combination can be
                    // identified.
                    assertEquals("code " + code + " result " + r, opened[code][r], started());
                }
            }
        }
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        click(R.id.lymoreapps);
        // The developer page address ends with the account string resource.
        assertEquals("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.account),
                nextStarted().getDataString());
    }

    @Test
    public void rateOpensThisAppsStorePageOrItsWebPage() {
        click(R.id.lypick1);
        // Robolectric does not check activity resolution by default, so the market: link starts
        // directly.
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());

        String web = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address gets a resolving activity. With checkActivities on, the market:
        // intent throws ActivityNotFoundException and the web fallback is started instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.lypick1);
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void shareAppOffersTheAppsLinkInAChooser() {
        click(R.id.lypick2);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.share_appname)));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    @Test
    public void privacyPolicyOpensThePolicyPage() {
        click(R.id.txtprivacypolicy);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://site-docs.example/policy.php", intent.getDataString());
    }

    @Test
    public void backFinishesAndOpensOtherAppsOnlyWhenAdsCanShow() {
        // Back always finishes; the other-apps screen opens only when canShowAds holds.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(AdViewActivity.class.getName(), started());

        // Turning off the flag alone is enough to suppress the other-apps screen.
        AppConfig.enabled = false;
        activity.onBackPressed();
        assertNull(started());

        AppConfig.enabled = true;
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With ads enabled but no active network, canShowAds is false and nothing opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.onBackPressed();
        assertNull(started());
    }
}
