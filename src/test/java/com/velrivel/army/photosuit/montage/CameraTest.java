/*
 * Robolectric tests for CameraView and CameraSave, using shadows from Testing. The JpegCamera
 * shadow delivers Testing.JpegCamera.picture on capture, and its busy flag keeps the camera from
 * opening. @Before opens CameraView as a user would: from PhotoSelect's camera control, after the
 * camera feature and permissions are granted. It then waits for the suit pager's three pages.
 * Static state such as CameraView.cameraFacing and JpegCamera.busy outlives each activity, so it
 * is reset first.
 */
package com.velrivel.army.photosuit.montage;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.velrivel.army.photosuit.montage.Testing.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;

import com.velrivel.army.photosuit.montage.adapter.SuitAdapter;
import com.velrivel.army.photosuit.montage.cache.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { Testing.JpegCamera.class, Testing.CompletingScanner.class })
public class CameraTest {
    private CameraView camera;

    /** Opens CameraView from PhotoSelect's camera control, as the app does. */
    @Before
    public void open() throws Exception {
        // The switch tests change this static field, so it goes back to the rear camera before
        // each test.
        CameraView.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Testing.JpegCamera.busy = false;
        PhotoSelect home = Robolectric.buildActivity(PhotoSelect.class).setup().get();
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(home.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.lycamera).performClick();
        // Built from the intent PhotoSelect started, so CameraView receives the same intent the
        // app would give it.
        camera = Robolectric.buildActivity(CameraView.class, nextStarted()).setup().get();
        // Waits until all three suits are in the pager before any test touches them.
        Testing.idleUntil(() -> camera.pagerAdapter.getCount() == 3);
    }

    private void click(int id) {
        camera.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean iconIs(int id) {
        Bitmap icon = ((BitmapDrawable) camera.cameraIcon.getBackground()).getBitmap();
        // sameAs compares size and pixels rather than identity, so the icon matches a freshly
        // loaded copy of the resource.
        return icon.sameAs(((BitmapDrawable) camera.getResources().getDrawable(id)).getBitmap());
    }

    private static boolean red(int color) {
        // Loose thresholds allow for JPEG compression shifting exact colours.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void previewShowsUnderTheSuitsInNaturalOrderAndTheListSelectsThePage() {
        CameraPreview preview = (CameraPreview) camera.cameraContainer.getChildAt(0);
        // The expected height is width * 4 / 3 in integer math, so 300 wide gives 400 high.
        assertEquals(preview.getMeasuredWidth() * 4 / 3, preview.getMeasuredHeight());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        SuitAdapter list = (SuitAdapter) camera.backgroundList.getAdapter();
        // Natural order puts suit10 after suit2, where plain string order would put it first.
        String[] names = { "suit1.png", "suit2.png", "suit10.png" };
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], list.getSuit(i).name);
            // assertSame shows the list and the pager share one bitmap object per suit.
            assertSame(list.getSuit(i).bitmap, camera.pagerAdapter.getBitmap(i));
        }

        click(R.id.lyHome);
        assertEquals(View.VISIBLE, camera.suitPanel.getVisibility());
        Testing.tapItem(camera.backgroundList, 2);
        assertEquals(2, camera.suitPager.getCurrentItem());
        click(R.id.lyHome);
        assertEquals(View.GONE, camera.suitPanel.getVisibility());
    }

    @Test
    public void previewSizeKeepsTheRatioElseTakesTheNearestHeight() {
        // Both cases measure a 300 by 400 view, and the height comes out as 300 times the chosen
        // size's width over its height. 420x300 gives 300*420/300 = 420, and 800x480 gives
        // 300*800/480 = 500, so the first case picks 420x300 and the second picks 800x480.
        String[][] cases = { { "420x300,640x400", "420" }, { "1280x720,800x480", "500" } };
        for (String[] c : cases) {
            Camera device = Camera.open(0);
            Camera.Parameters parameters = device.getParameters();
            parameters.set("preview-size-values", c[0]);
            // The size list is set on the device before CameraPreview is built around it.
            device.setParameters(parameters);
            CameraPreview preview = new CameraPreview(camera, device);
            preview.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            assertEquals(Integer.parseInt(c[1]), preview.getMeasuredHeight());
        }
    }

    @Test
    public void switchGoesToTheFrontCameraOnlyWhenThereIsOne() {
        click(R.id.lyCamera);
        // Without FEATURE_CAMERA_FRONT the switch only toasts, and both the facing and the icon
        // stay at rear.
        assertEquals("This device has no front camera!", ShadowToast.getTextOfLatestToast());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, CameraView.cameraFacing);
        assertTrue(iconIs(R.mipmap.ic_camera_rear_white_36dp));

        shadowOf(camera.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        click(R.id.lyCamera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // After the switch the container still holds exactly one preview, so the old preview is
        // replaced, not stacked.
        assertEquals(1, camera.cameraContainer.getChildCount());
        assertTrue(iconIs(R.mipmap.ic_camera_front_white_36dp));
        click(R.id.lyCamera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        assertTrue(iconIs(R.mipmap.ic_camera_rear_white_36dp));
    }

    @Test
    public void captureTurnsThePhotoUprightKeepsTheSuitAndOpensCameraSave() {
        // A 40 by 30 picture comes back as a 30 by 40 firstBitmap, turned upright.
        Testing.JpegCamera.picture = Testing.jpeg(40, 30);
        camera.suitPager.setCurrentItem(1);
        camera.findViewById(R.id.lyCapture).performClick();
        click(R.id.lyCapture);
        assertEquals(CameraSave.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(30, AppConfig.firstBitmap.getWidth());
        assertEquals(40, AppConfig.firstBitmap.getHeight());
        // On the rear camera red sits near the top (y 5) and not near the bottom (y 35). The front
        // capture below reverses this, so the two facings are turned differently.
        assertTrue(red(AppConfig.firstBitmap.getPixel(15, 5)));
        assertFalse(red(AppConfig.firstBitmap.getPixel(15, 35)));
        // The suit on pager page 1 reaches CameraSave through AppConfig.secondBitmap as the same
        // object.
        assertSame(camera.pagerAdapter.getBitmap(1), AppConfig.secondBitmap);

        shadowOf(camera.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        click(R.id.lyCamera);
        click(R.id.lyCapture);
        assertFalse(red(AppConfig.firstBitmap.getPixel(15, 5)));
        assertTrue(red(AppConfig.firstBitmap.getPixel(15, 35)));
    }

    @Test
    public void aCameraThatDoesNotOpenIsReportedAndCapturesNothing() {
        Testing.JpegCamera.busy = true;
        // Built with the camera reported busy, the activity must toast and leave capture inert, so
        // no screen is started.
        CameraView busy = Robolectric.buildActivity(CameraView.class).setup().get();
        assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());
        busy.findViewById(R.id.lyCapture).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void backClosesThePanelElseAsksToExit() {
        Testing.backClosesThePanelElseAsksToExit(camera, camera.suitPanel, R.id.lyHome);
    }

    @Test
    public void cameraSaveWritesTheFrameAndOpensShare() throws Exception {
        Testing.JpegCamera.picture = Testing.jpeg(40, 30);
        click(R.id.lyCapture);
        CameraSave save = Robolectric.buildActivity(CameraSave.class, nextStarted()).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared first so the wait below detects the new save.
        AppConfig.outputFile = null;
        save.findViewById(R.id.lySave).performClick();
        Testing.idleUntil(() -> AppConfig.outputFile != null);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(new File(AppConfig.suitsAppDir), AppConfig.outputFile.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(AppConfig.outputFile.getPath());
        // The saved image is as wide as canvasLayout, so the frame is stored at view size.
        assertEquals(save.canvasLayout.getWidth(), saved.getWidth());
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Testing.blockSaveFolder makes saving fail. ShareActivity must still open afterwards, and
        // the folder is deleted so later saves can succeed.
        File folder = Testing.blockSaveFolder();
        save = Robolectric.buildActivity(CameraSave.class).setup().get();
        save.findViewById(R.id.lySave).performClick();
        Testing.idleUntil(() -> "Error while saving".equals(ShadowToast.getTextOfLatestToast()));
        folder.delete();
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
