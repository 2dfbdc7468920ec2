/*
 * Robolectric tests that drive the share screen and the album screen through their views and check
 * what they start, show and delete. Both screens read static AppConfig fields at setup, so share()
 * sets the frame bitmap and output file before it builds ShareActivity, and album() fills the save
 * folder before it builds AlbumsActivity. Those statics and the folder outlive each test, so
 * clean() puts them back. The class-wide scanner shadow finishes scans on its own thread, so
 * checks on results that arrive later poll with Testing.idleUntil instead of idling once.
 */
package com.velrivel.army.photosuit.montage;

import static com.velrivel.army.photosuit.montage.Testing.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.velrivel.army.photosuit.montage.adapter.GalleryAdapter;
import com.velrivel.army.photosuit.montage.cache.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Testing.CompletingScanner.class)
public class ShareAlbumTest {
    /**
     * The same folder that Testing.deleteSaveFolder empties, so every photo written here is
     * removed after each test.
     */
    private final File folder = new File(AppConfig.suitsAppDir);

    @After
    public void clean() {
        // A test that turns ads off must not leave them off for the next test, because the flag is
        // static.
        AppConfig.enabled = true;
        Testing.deleteSaveFolder();
    }

    private ShareActivity share() throws Exception {
        // Both fields must be set before buildActivity, because setup() runs the create, start and
        // resume steps that read them.
        AppConfig.thirdBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppConfig.outputFile = Testing.photo();
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private AlbumsActivity album(int photos) throws Exception {
        if (photos > 0) {
            // The folder is made only when photos are wanted, so album(0) after clean() sees no
            // folder at all, which is the "Not photo yet" case.
            folder.mkdirs();
        }
        for (int i = 0; i < photos; i++) {
            // Copies are named 0.jpg, 1.jpg and so on; Files.copy throws if a name already exists,
            // so the folder must start empty.
            Files.copy(Testing.photo().toPath(), new File(folder, i + ".jpg").toPath());
        }
        AlbumsActivity album = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        // Lets the posted work that fills the grid run before callers read the adapter.
        ShadowLooper.idleMainLooper();
        return album;
    }

    private Dialog tap(AlbumsActivity album, int position) {
        GridView grid = album.gridView;
        // The position doubles as the item id; getChildAt assumes the grid has laid that child
        // out.
        grid.performItemClick(grid.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
        // Null when the tap opened no dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareShowsTheFrameAndTheSavedPhoto() throws Exception {
        ShareActivity share = share();
        ShadowLooper.idleMainLooper();
        // assertSame means the screen shows the very bitmap placed in AppConfig.
        assertSame(AppConfig.thirdBitmap, ((BitmapDrawable) share.shareImageView.getDrawable()).getBitmap());
        share.savePhotoLayout.performClick();
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_image);
        // The dialog's image arrives through the main looper later, so a single idle may not be
        // enough.
        Testing.idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void shareTargetsGetTheSavedPhotoOrSayTheyAreMissing() throws Exception {
        ShareActivity share = share();
        int[] ids = { R.id.lyshareinsta, R.id.lysharetwitter, R.id.lysharefacebook, R.id.lysharemsg, R.id.lysharewhatsapp };
        String[] packages = { "com.instagram.android", "com.twitter.android", "com.facebook.katana", "com.facebook.orca", "com.whatsapp" };
        for (int i = 0; i < ids.length; i++) {
            // Reset so a toast from the previous target can't satisfy this check.
            ShadowToast.reset();
            share.findViewById(ids[i]).performClick();
            assertEquals("App is not installed", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());

            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            // Once the package is known to the package manager, the same click sends instead of
            // toasting.
            shadowOf(share.getPackageManager()).installPackage(info);
            share.findViewById(ids[i]).performClick();
            Intent sent = nextStarted();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Uri.fromFile(AppConfig.outputFile), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        share.findViewById(R.id.lysharemore).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(AppConfig.outputFile), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void homeAndBackFinishAndShowTheAd() throws Exception {
        ShareActivity share = share();
        // Setup alone already shows an ad.
        assertTrue(share.interstitialAd.shown);
        share.interstitialAd.loaded = true; // a later ad, for home and back to show
        share.homeImage.performClick();
        assertTrue(share.isFinishing());
        assertFalse(share.interstitialAd.loaded);

        share = share();
        share.interstitialAd.loaded = true;
        share.onBackPressed();
        assertTrue(share.isFinishing());
        assertFalse(share.interstitialAd.loaded);
    }

    @Test
    public void albumListsTheSavedPhotosAfterAnEmptyTileWhenAdsCanShow() throws Exception {
        album(0);
        assertEquals("Not photo yet", ShadowToast.getTextOfLatestToast());
        // Two photos plus one leading tile gives a count of 3.
        assertEquals(3, album(2).adapter.getCount());
        // The two photos from the call above are still on disk, so index 0 here is the tile, whose
        // path is empty.
        assertEquals("", album(0).adapter.getPath(0));
        AppConfig.enabled = false;
        GalleryAdapter adapter = album(0).adapter;
        // With ads off there is no tile: the same two photos give 2, and index 0 is a real file.
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getPath(0).startsWith(folder.getPath()));
    }

    @Test
    public void albumPhotoOpensItsDialogToDeleteOrShare() throws Exception {
        AlbumsActivity album = album(2);
        // Tapping the leading tile opens no dialog.
        assertNull(tap(album, 0));

        String path = album.adapter.getPath(1);
        Dialog dialog = tap(album, 1);
        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_image);
        Testing.idleUntil(() -> image.getDrawable() != null);
        dialog.findViewById(R.id.lydelete).performClick();
        // The file is gone right after the click, but the toast and the list refresh wait for the
        // background scan.
        assertFalse(new File(path).exists());
        Testing.idleUntil(() -> "Delete Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Three entries drop to two: the tile and one photo.
        assertEquals(2, album.adapter.getCount());
        assertFalse(dialog.isShowing());

        path = album.adapter.getPath(1);
        tap(album, 1).findViewById(R.id.lyshare).performClick();
        // Sharing from the dialog points outputFile at the tapped photo and then moves on to
        // ShareActivity.
        assertEquals(path, AppConfig.outputFile.getPath());
        assertNotNull(AppConfig.thirdBitmap);
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(album.isFinishing());
    }
}
