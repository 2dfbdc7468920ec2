/*
 * Robolectric tests for Editor_Activity, where a photo is the background under a suit overlay.
 * @Before sets the static ImageCacheHelper.cacheDir to the photo from Testing.photo before the
 * activity is built, then waits until three suits and the background are loaded. The tests cover
 * dragging the background, stepping suits with the arrows and the list while swipes stay blocked,
 * and replacing the background from the gallery. They also cover saving into ShareActivity and the
 * back behaviour shared with CameraView.
 */
package com.velrivel.army.photosuit.montage;

import static com.velrivel.army.photosuit.montage.Testing.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velrivel.army.photosuit.montage.adapter.SuitAdapter;
import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Testing.CompletingScanner.class)
public class EditorTest {
    private Editor_Activity editor;

    @Before
    public void open() throws Exception {
        // Set before the activity is built so that the background loads from this photo.
        ImageCacheHelper.cacheDir = Testing.photo().getPath();
        editor = Robolectric.buildActivity(Editor_Activity.class).setup().get();
        Testing.idleUntil(() -> editor.pagerAdapter.getCount() == 3 && editor.backImage.getDrawable() != null);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time share one timestamp. Each event goes through the view's normal
        // dispatch, and the looper is idled after it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void photoLoadsAsTheBackgroundAndFollowsTheFinger() {
        // A width of 40 shows that the test photo itself was decoded as the background.
        assertEquals(40, ((BitmapDrawable) editor.backImage.getDrawable()).getBitmap().getWidth());
        touch(editor.backImage, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor.backImage, MotionEvent.ACTION_MOVE, 40, 25);
        touch(editor.backImage, MotionEvent.ACTION_MOVE, 50, 35);
        // The two moves add (30,15) and then (10,10), totalling (40,25), which is the last
        // position minus the down position.
        assertEquals(40, editor.backImage.getTranslationX(), 0);
        assertEquals(25, editor.backImage.getTranslationY(), 0);
    }

    @Test
    public void suitsStepWithTheArrowsAndTheListButNotBySwiping() {
        String[] names = { "suit1.png", "suit2.png", "suit10.png" };
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((SuitAdapter) editor.backgroundList.getAdapter()).getSuit(i).name);
        }
        click(R.id.lySuit);
        assertEquals(View.VISIBLE, editor.suitPanel.getVisibility());
        // Stepping right also closes the suit panel and moves the pager forward one page.
        click(R.id.lyRight);
        assertEquals(View.GONE, editor.suitPanel.getVisibility());
        assertEquals(1, editor.suitPager.getCurrentItem());
        click(R.id.lyLeft);
        assertEquals(0, editor.suitPager.getCurrentItem());

        click(R.id.lySuit);
        Testing.tapItem(editor.backgroundList, 2);
        assertEquals(2, editor.suitPager.getCurrentItem());
        click(R.id.lySuit);
        assertEquals(View.GONE, editor.suitPanel.getVisibility());

        // The same rightward drag from x 0 to 300 runs with paging off, then on. Only with paging
        // off does the pager stay on item 2, which the list selected earlier.
        for (boolean paging : new boolean[] { false, true }) {
            editor.suitPager.setPagingEnabled(paging);
            touch(editor.suitPager, MotionEvent.ACTION_DOWN, 0, 100);
            for (int x = 50; x <= 300; x += 50) {
                touch(editor.suitPager, MotionEvent.ACTION_MOVE, x, 100);
            }
            touch(editor.suitPager, MotionEvent.ACTION_UP, 300, 100);
            assertEquals(!paging, editor.suitPager.getCurrentItem() == 2);
        }
    }

    @Test
    public void galleryPickReplacesTheBackgroundUnlessCancelled() throws Exception {
        click(R.id.lyGallery);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // 101 is the editor's own gallery request code, apart from the 102 that PhotoSelect uses.
        assertEquals(101, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        Drawable first = editor.backImage.getDrawable();
        editor.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Testing.photo())));
        // Loading is asynchronous, so the test idles until the drawable object changes.
        Testing.idleUntil(() -> editor.backImage.getDrawable() != first);
        Drawable second = editor.backImage.getDrawable();
        assertNotSame(first, second);
        // A cancelled result with null data must leave the current drawable in place.
        editor.onActivityResult(101, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertSame(second, editor.backImage.getDrawable());
    }

    @Test
    public void saveWritesTheFrameAndOpensShare() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.outputFile = null;
        click(R.id.imagesave);
        Testing.idleUntil(() -> AppConfig.outputFile != null);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(new File(AppConfig.suitsAppDir), AppConfig.outputFile.getParentFile());
        assertTrue(AppConfig.outputFile.length() > 0);
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful save also finishes the editor after starting ShareActivity.
        assertTrue(editor.isFinishing());

        // A save into the blocked folder must only report an error; the folder is deleted
        // afterwards for other tests.
        File folder = Testing.blockSaveFolder();
        click(R.id.imagesave);
        Testing.idleUntil(() -> "Error while saving".equals(ShadowToast.getTextOfLatestToast()));
        folder.delete();
    }

    @Test
    public void backClosesThePanelElseAsksToExit() {
        // Runs the same scenario as CameraTest, given this activity's panel and the control that
        // toggles it.
        Testing.backClosesThePanelElseAsksToExit(editor, editor.suitPanel, R.id.lySuit);
    }
}
