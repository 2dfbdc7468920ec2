/*
 * Robolectric tests for the pieces the screens share: the BaseActivity finish broadcast, its
 * natural-order comparator, view snapshots, the progress dialog and toasts; the stream helpers in
 * b; ImageCacheHelper; and the bundled font in FontTextView. Each test builds its own activity or
 * streams and checks results through Robolectric shadows, so no test depends on another.
 */
package com.velrivel.army.photosuit.montage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.a.a.c.b;
import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;
import com.velrivel.army.photosuit.montage.view.FontTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest {

    @Test
    public void finishBroadcastClosesEveryOpenScreen() {
        BaseActivity home = Robolectric.buildActivity(PhotoSelect.class).setup().get();
        BaseActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Destroyed before the broadcast, so its receiver is already gone and it must stay
        // unfinished.
        BaseActivity gone = Robolectric.buildActivity(BaseActivity.class).setup().destroy().get();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("finish_activity"));
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertTrue(share.isFinishing());
        assertFalse(gone.isFinishing());
    }

    @Test
    public void naturalOrderComparesNumbersOnlyWhenTheyAloneDiffer() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        @SuppressWarnings("unchecked")
        Comparator<Object> order = activity.new NaturalOrderComparator();
        assertTrue(order.compare("img2", "img10") < 0);
        assertTrue(order.compare("img10", "img2") > 0);
        assertEquals(0, order.compare("img2", "img2"));
        // Cases where the test expects plain String.compareTo order: the prefixes differ, text
        // follows the digits, a suffix follows, or a run of digits is too long for an int
        // (10000000000 is above 2147483647).
        String[][] plain = { { "b2", "a10" }, { "img10b", "img2a" }, { "img10", "img2.png" }, { "a10000000000", "a2" } };
        for (String[] pair : plain) {
            assertEquals(Integer.signum(pair[0].compareTo(pair[1])), Integer.signum(order.compare(pair[0], pair[1])));
        }
    }

    @Test
    public void viewBitmapsDialogAndToast() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        View view = new View(activity);
        // A view that has not been laid out is drawn at its minimum size, here 30 by 20.
        view.setMinimumWidth(30);
        view.setMinimumHeight(20);
        Bitmap natural = BaseActivity.loadBitmapFromView(view);
        assertEquals(30, natural.getWidth());
        assertEquals(20, natural.getHeight());
        // Once it is laid out at 50 by 40, the snapshot follows the layout, so the height becomes
        // 40.
        view.layout(0, 0, 50, 40);
        assertEquals(40, BaseActivity.loadBitmapFromView(view).getHeight());

        activity.ShowDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        // The progress dialog can't be cancelled, so only CloseDialog dismisses it.
        assertFalse(shadowOf(dialog).isCancelable());
        activity.CloseDialog();
        assertFalse(dialog.isShowing());

        activity.showToast("Hello", Toast.LENGTH_SHORT);
        ShadowLooper.idleMainLooper();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyStopsBelowThreeQuartersOnlyAndStreamsCloseQuietly() throws Exception {
        byte[] data = new byte[1000];
        // The last byte is nonzero, so a copy that dropped the final chunk would fail the array
        // check.
        data[999] = 7;
        boolean[] flushed = { false };
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void flush() {
                flushed[0] = true;
            }
        };
        // With no listener, all 1000 bytes are copied in 100-byte chunks, the result is true and
        // the output is flushed.
        assertTrue(b.copyStream(new ByteArrayInputStream(data), out, null, 100));
        assertArrayEquals(data, out.toByteArray());
        assertTrue(flushed[0]);

        out.reset();
        flushed[0] = false;
        // The listener refuses at 500 of 1000, below three quarters, so the copy stops with 500
        // bytes written, returns false and skips the flush.
        assertFalse(b.copyStream(new ByteArrayInputStream(data), out, (current, total) -> current < 500, 100));
        assertEquals(500, out.size());
        assertFalse(flushed[0]);
        out.reset();
        // Refusing at 750, exactly three quarters of 1000, does not stop the copy: all bytes
        // arrive and the result is true.
        assertTrue(b.copyStream(new ByteArrayInputStream(data), out, (current, total) -> current < 750, 100));
        assertEquals(1000, out.size());

        boolean[] closed = { false };
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[100000]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // Drains the remaining 100000 bytes and then closes the stream.
        b.readAndCloseStream(in);
        assertEquals(0, in.available());
        assertTrue(closed[0]);
        // An IOException from close and a null argument are both swallowed without throwing.
        b.closeSilently(() -> {
            throw new IOException("broken");
        });
        b.closeSilently(null);
    }

    @Test
    public void imageCacheHelperMakesFilesAndLoadersAndFollowsTheStorageState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ImageCacheHelper.isExternalStorageMounted());
        // Makes an empty .jpg directly inside the save folder.
        File file = ImageCacheHelper.createImageFile();
        assertEquals(new File(AppConfig.suitsAppDir), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        assertEquals(0, file.length());
        file.delete();
        // Read-only storage counts as not mounted, just like removed storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(ImageCacheHelper.isExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(ImageCacheHelper.isExternalStorageMounted());

        assertTrue(ImageCacheHelper.createImageLoader(Robolectric.buildActivity(BaseActivity.class).setup().get()).isInited());
    }

    @Test
    public void fontTextViewUsesTheBundledFont() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FontTextView label = new FontTextView(activity);
        // Copies of the label's paint, so changing their typeface leaves the label's own paint
        // alone; the widths then show which font the label really uses.
        Paint bundled = new Paint(label.getPaint());
        bundled.setTypeface(Typeface.createFromAsset(activity.getAssets(), "SF-UI-Text-Medium.otf"));
        Paint plain = new Paint(label.getPaint());
        plain.setTypeface(Typeface.DEFAULT);
        String text = "Save Photo";
        // A delta of 0 requires exactly the bundled font's width, not just a close one.
        assertEquals(bundled.measureText(text), label.getPaint().measureText(text), 0);
        assertNotEquals(plain.measureText(text), label.getPaint().measureText(text), 0);
    }
}
