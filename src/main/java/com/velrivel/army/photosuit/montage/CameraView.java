/*
 * Runs the live camera screen where a suit image is chosen to go over the photo. initViews wires
 * the views, loads the suit images from assets on a background thread into the shared suitItems
 * list, and hands that list to the list adapter and the pager adapter. onResume opens the camera
 * through startPreview and onPause releases it through releaseCamera, and the camera button
 * switches sides with the same pair. A capture tap triggers takePicture; pictureCallback decodes
 * and rotates the JPEG, stores it with the current suit in AppConfig, and starts CameraSave.
 */
package com.velrivel.army.photosuit.montage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrivel.army.photosuit.montage.adapter.SuitAdapter;
import com.velrivel.army.photosuit.montage.adapter.SuitPagerAdapter;
import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.model.SuitItem;
import com.velrivel.army.photosuit.montage.view.CustomViewPager;
import com.velrivel.army.photosuit.montage.view.HorizontalListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class CameraView extends BaseActivity {

    /**
     * Static, so a new instance of this screen reopens the side last chosen; only the two
     * CameraInfo facing constants are ever stored here.
     */
    public static int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    FrameLayout cameraContainer;
    ImageView cameraIcon;

    LinearLayout cameraButton;
    LinearLayout captureButton;
    LinearLayout homeButton;

    /**
     * Filled on a worker thread by loadAssetSuits and shared by both adapters, so a list position
     * and a pager index name the same suit.
     */
    ArrayList<SuitItem> suitItems = new ArrayList<SuitItem>();

    SuitPagerAdapter pagerAdapter;
    HorizontalListView backgroundList;
    SuitAdapter backgroundAdapter;

    CustomViewPager suitPager;

    FrameLayout canvasFrame;

    View suitPanel;

    private Camera camera;
    private CameraPreview cameraPreview;
    /** True from a capture tap until its picture arrives or the camera is released. */
    private boolean capturing;
    Camera.PictureCallback pictureCallback;
    /**
     * Set by computeScale from the size of the captured picture, then passed on to
     * decodeRotatedBitmap.
     */
    int previewWidth;
    int previewHeight;

    public float targetShortSide;
    public float targetLongSide;

    /**
     * Static and written by decodeRotatedBitmap with the unrotated decode; the picture callback
     * then replaces it with the rotated result.
     */
    static Bitmap lastBitmap;

    /**
     * Returns null instead of throwing when Camera.open fails, for example when the camera is busy
     * or the id does not exist; callers must check for null.
     */
    public static Camera openCamera(int type) {
        Camera camera = null;
        try {
            camera = Camera.open(type);
        } catch (Exception e) {

        }

        return camera;
    }

    /**
     * Appends one SuitItem per file in the asset folder, in the order the comparator gives, to the
     * list passed in; it runs on the worker thread of the loading task.
     */
    private void loadAssetSuits(String assetPath, String namePrefix,
            ArrayList<SuitItem> suitItems) {
        AssetManager assets = getResources().getAssets();
        String[] suitFiles = new String[] {};
        try {
            suitFiles = assets.list(assetPath);

        } catch (IOException e) {
            e.printStackTrace();
        }
        Arrays.sort(suitFiles, new NaturalOrderComparator());
        if (suitFiles != null) {
            for (int i = 0; i < suitFiles.length; i++) {
                SuitItem item = new SuitItem();
                // The prefix is joined as is, so "suits/" and "1.png" give "suits/1.png"; a null
                // from loadAssetBitmap is stored without a check.
                item.bitmap = loadAssetBitmap(namePrefix + suitFiles[i]);

                item.name = suitFiles[i];
                suitItems.add(item);

            }
        }
    }

    private void initViews() {
        // Both adapters must exist before the loading task below uses them.
        pagerAdapter = new SuitPagerAdapter(getActivity());
        backgroundAdapter = new SuitAdapter(getActivity());
        suitPager = (CustomViewPager) findViewById(R.id.pager);
        backgroundList = (HorizontalListView) findViewById(R.id.listbackgroud);
        cameraContainer = (FrameLayout) findViewById(R.id.sarface);
        canvasFrame = (FrameLayout) findViewById(R.id.framecanvas);
        cameraIcon = (ImageView) findViewById(R.id.imgCamera);
        cameraButton = (LinearLayout) findViewById(R.id.lyCamera);
        captureButton = (LinearLayout) findViewById(R.id.lyCapture);
        homeButton = (LinearLayout) findViewById(R.id.lyHome);
        suitPanel = findViewById(R.id.viewSuit);
        suitPager.setAdapter(pagerAdapter);

        cameraIcon.setBackgroundResource(R.mipmap.ic_camera_rear_white_36dp);

        suitPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // executeParallel runs the task on the thread pool, so decoding every suit bitmap neither
        // blocks the UI nor queues behind other AsyncTasks.
        android.support.v4.os.AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                loadAssetSuits("suits", "suits/", suitItems);

                // The list adapter gets its data here on the worker thread, but attaching it to
                // the list view is posted to the UI thread because views may only be touched
                // there.
                backgroundAdapter.setSuits(suitItems);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundList.setAdapter(backgroundAdapter);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground, so the pager receives the full list.
                pagerAdapter.setSuits(suitItems);
            }

        }, new Void[0]);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (hasFrontCamera()) {
                        // The current camera is released before the other is opened, and
                        // cameraFacing is updated before startPreview so a later onResume reopens
                        // the new side.
                        releaseCamera();
                        cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        startPreview(cameraFacing);

                        // The icon changes only when the front camera is present; otherwise
                        // hasFrontCamera has already shown a toast and nothing else changes.
                        cameraIcon
                                .setBackgroundResource(R.mipmap.ic_camera_front_white_36dp);

                    }
                } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    releaseCamera();
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                    startPreview(cameraFacing);

                    cameraIcon
                            .setBackgroundResource(R.mipmap.ic_camera_rear_white_36dp);
                }
            }
        });
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while no camera is open or a picture is still on its way:
                // the camera takes one at a time.
                if (camera != null && !capturing) {
                    capturing = true;
                    // Only a JPEG callback is passed; pictureCallback is assigned later in
                    // initViews, which finishes in onCreate before any tap can arrive.
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An INVISIBLE panel matches neither branch and stays as it is.
                if (suitPanel.getVisibility() == View.GONE) {
                    suitPanel.setVisibility(View.VISIBLE);
                } else if (suitPanel.getVisibility() == View.VISIBLE) {
                    suitPanel.setVisibility(View.GONE);
                }
            }
        });

        pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] rawData, Camera camera) {
                // Cleared first, so the next tap is accepted whichever branch follows.
                capturing = false;
                if (rawData != null) {
                    // Read only the image dimensions first
                    final BitmapFactory.Options findDimsOnly = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    findDimsOnly.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(
                            new ByteArrayInputStream(rawData), null,
                            findDimsOnly);

                    final int w = findDimsOnly.outWidth;
                    final int h = findDimsOnly.outHeight;

                    System.out.println("LocalOptions:" + w);
                    System.out.println("LocalOptions:" + h);
                    // Sets previewWidth and previewHeight from the picture size before they are
                    // passed on.
                    computeScale(w, h);

                    lastBitmap = decodeRotatedBitmap(rawData, previewWidth,
                            previewHeight);

                    // AppConfig gets a separate bitmap built from the full area of lastBitmap.
                    AppConfig.firstBitmap = Bitmap.createBitmap(lastBitmap, 0,
                            0, lastBitmap.getWidth(), lastBitmap.getHeight());
                    // The suit on the pager's current page is paired with the photo.
                    AppConfig.secondBitmap = pagerAdapter
                            .getBitmap(suitPager.getCurrentItem());
                }
                // CameraSave starts even when rawData is null, in which case the AppConfig bitmaps
                // are not updated here.
                Intent intent = new Intent(getActivity(), CameraSave.class);
                startActivity(intent);

            }

        };

        backgroundList.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Relies on the list and the pager holding the same suitItems in the same order.
            suitPager.setCurrentItem(position);
        }
    };

    /**
     * Pairs with releaseCamera, which removes the preview view added here. A camera that does not
     * open is reported, and no preview is added.
     */
    private void startPreview(int type) {

        // Any camera still held must be released first; both callers, onResume and the toggle,
        // come after releaseCamera or onPause.
        camera = openCamera(type);
        if (camera == null) {
            showToast("Camera is not available", Toast.LENGTH_LONG);
            return;
        }
        // A new preview view is made for each opened camera and removed again in releaseCamera.
        cameraPreview = new CameraPreview(getActivity(), camera);

        // Add the preview object into the container.

        cameraContainer.addView(cameraPreview);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The camera is released before its preview view leaves the container; the null checks
            // in startPreview and the capture handler depend on camera being null afterwards.
            camera.release();
            // Remove the preview object from the container and dereference it.
            cameraContainer.removeView(cameraPreview);
            camera = null;
            // Cleared so a picture that will never arrive does not block taps once a camera is
            // open again.
            capturing = false;
        }
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is only printed.
     */
    public Bitmap loadAssetBitmap(String path) {
        InputStream is = null;
        AssetManager assetManager = getResources().getAssets();
        Bitmap bitmap = null;
        try {
            is = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the JPEG at full size and returns a copy turned for the current facing.
     */
    public Bitmap decodeRotatedBitmap(byte[] rawData, int resultWidth,
            int resultHeight) {
        BitmapFactory.Options findDimensions = new BitmapFactory.Options();
        findDimensions.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(new ByteArrayInputStream(rawData), null,
                findDimensions);

        final BitmapFactory.Options realOptions = new BitmapFactory.Options();

        // Full-size decode: no subsampling, no density scaling, and 32-bit ARGB pixels.
        realOptions.inJustDecodeBounds = false;
        realOptions.inDither = false;
        realOptions.inSampleSize = 1;
        realOptions.inScaled = false;
        realOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        lastBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(
                rawData), null, realOptions);

        Matrix matrix = new Matrix();
        // The facing checked is the static field, so it must still match the camera that took the
        // picture.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.preRotate(90);

            // Front camera: mirror horizontally, then rotate
            matrix = new Matrix();
            Matrix m1 = new Matrix();
            // This matrix negates the x coordinate, mirroring the image left to right.
            m1.setValues(new float[] {
                    -1, 0, 0, 0, 1, 0, 0, 0, 1
            });
            matrix.postConcat(m1);
            matrix.preRotate(270);

        } else {
            // The back camera's picture is turned 90 degrees.
            matrix.postRotate(90);
        }
        // With a quarter turn the width and height swap, so a 4000x3000 decode becomes 3000x4000;
        // the filter flag smooths the resampling.
        return Bitmap.createBitmap(lastBitmap, 0, 0,
                lastBitmap.getWidth(), lastBitmap.getHeight(), matrix, true);
    }

    /**
     * Fits the longer side to 500: 4000x3000 gives a ratio of 1.333, so the long side is 500, the
     * short side is 375, previewWidth is 500 and previewHeight is 375; 3000x4000 gives 0.75, so
     * the short side is 500, the long side is 375, previewWidth is 375 and previewHeight is 500.
     */
    public void computeScale(int w, int h) {
        float aspectRatio = (float) w / h;
        if (aspectRatio > 1) {
            targetLongSide = 500;
            targetShortSide = targetLongSide / aspectRatio;
        } else {
            targetShortSide = 500;
            targetLongSide = targetShortSide * aspectRatio;
        }
        previewWidth = (int) targetLongSide;
        previewHeight = (int) targetShortSide;
    }

    /**
     * Shows a toast as well as returning false when the package manager reports no front camera
     * feature.
     */
    public boolean hasFrontCamera() {
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FRONT)) {
            showToast("This device has no front camera!", Toast.LENGTH_LONG);
            return false;

        } else {
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the suit panel; with the panel hidden, a confirm dialog
        // decides whether to finish.
        if (suitPanel.getVisibility() == View.VISIBLE) {
            this.suitPanel.setVisibility(View.GONE);

        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                    CameraView.this, R.style.MyAlertDialogStyle);
            builder.setTitle("Exit");
            builder.setMessage("Are you sure want to exit without saving your photo?");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setNegativeButton("Cancel", null);
            builder.show();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameraview);

        // The content view must be set first, since initViews looks up every view by id.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera so other apps can open it while this screen is not in front.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        // Reopens the camera each time the screen returns, on the side stored in cameraFacing.
        startPreview(cameraFacing);
        super.onResume();
    }

}
