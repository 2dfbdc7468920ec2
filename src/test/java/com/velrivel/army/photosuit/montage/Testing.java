/*
 * Test helpers that wait on the main looper, pull started activities, make JPEG files, tap list
 * items, check the back-button exit flow and empty or block the save folder. It also holds two
 * Robolectric shadows that make scans and camera pictures arrive later, as they would on a device.
 * Test classes opt into the shadows through @Config, and JpegCamera's static fields are shared by
 * every camera until a test changes them.
 */
package com.velrivel.army.photosuit.montage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.view.HorizontalListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Helpers for the tests, and the device's part that Robolectric leaves out. */
final class Testing {

    /** Idles the main looper until the condition holds; background work delivers through it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A 10-second deadline; after that the helper throws instead of hanging the test run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            // The sleep gives background threads, such as the scanner's, time to post before the
            // next idle.
            Thread.sleep(10);
        }
    }

    /** The next activity started, leaving out the host's permission requests. */
    static Intent nextStarted() {
        Intent intent;
        do {
            // Each call removes one intent from the queue and returns null once it is empty.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** A JPEG whose left half is red and right half blue. */
    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole image is made blue, then columns 0 to width/2 - 1 are painted red; for width
        // 40 that is columns 0 to 19.
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static File photo() throws IOException {
        // Made in the system temp folder and never deleted here.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(40, 30));
        }
        return file;
    }

    /** Taps the list's item at index, as a finger would. */
    static void tapItem(HorizontalListView list, int index) {
        View item = list.getChildAt(index);
        // Down and up land at the same time and place, in the item's horizontal middle and 5
        // pixels from the top.
        float x = (item.getLeft() + item.getRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Back with the suit panel open closes it; else it asks "Exit", where Cancel stays and OK finishes. */
    static void backClosesThePanelElseAsksToExit(Activity activity, View panel, int panelButton) {
        // The panel is opened first so that the first back press has a panel to close.
        activity.findViewById(panelButton).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        // Cancel comes first, so the activity is still alive for the OK round.
        for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
            activity.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Exit", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            // Only OK finishes the activity.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, activity.isFinishing());
        }
    }

    /** Deletes the save folder and the photos in it. */
    static File deleteSaveFolder() {
        File folder = new File(AppConfig.suitsAppDir);
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or is a plain file; only direct children
        // are deleted, so folder.delete fails if a subfolder is left inside.
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        folder.delete();
        return folder;
    }

    /** Puts a plain file where the save folder goes, so that no photo file can be made there. */
    static File blockSaveFolder() throws IOException {
        File folder = deleteSaveFolder();
        // A plain file now sits at the folder's path, so creating the folder there fails.
        folder.createNewFile();
        return folder;
    }

    /** The media scanner completes each scan on a thread of its own, as a device's does. */
    @Implements(MediaScannerConnection.class)
    public static class CompletingScanner {
        @Implementation
        public static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener listener) {
            // The listener runs on a new thread with a null Uri, so any work it posts is seen only
            // after the main looper idles.
            new Thread(() -> {
                for (String path : paths) {
                    listener.onScanCompleted(path, null);
                }
            }).start();
        }
    }

    /**
     * The camera delivers the JPEG in `picture` later, refusing a second picture until then, and
     * fails to open while `busy`, as a device's does.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static and shared by every camera; tests set picture before taking one and set busy to
         * make open fail.
         */
        static byte[] picture;
        static boolean busy;
        /**
         * Kept per camera, so a second camera can still take a picture.
         */
        private boolean taking;

        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            if (taking) {
                throw new RuntimeException("takePicture failed");
            }
            taking = true;
            // Delivery waits for the main looper to idle; taking is cleared before the callback,
            // so the callback may take the next picture.
            new Handler(Looper.getMainLooper()).post(() -> {
                taking = false;
                jpeg.onPictureTaken(picture, null);
            });
        }
    }
}
