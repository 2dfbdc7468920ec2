/*
 * Runs the editor where a picked photo sits behind a suit image and the result is saved as a JPEG.
 * initViews loads the suit images from assets on a background thread, fills both adapters, loads
 * the starting photo from ImageCacheHelper.cacheDir, and wires the arrow, gallery, suit-panel and
 * save buttons. The gallery result replaces the photo through onActivityResult. SaveTask renders
 * canvasFrame off the UI thread, writes the file, waits for the media scan, then opens
 * ShareActivity, finishes, and shows the interstitial ad made in onCreate by initAd and loadAd.
 */
package com.velrivel.army.photosuit.montage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrivel.army.photosuit.montage.adapter.SuitAdapter;
import com.velrivel.army.photosuit.montage.adapter.SuitPagerAdapter;
import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;
import com.velrivel.army.photosuit.montage.cache.UriPathResolver;
import com.velrivel.army.photosuit.montage.model.SuitItem;
import com.velrivel.army.photosuit.montage.touch.PhotoTouchListener;
import com.velrivel.army.photosuit.montage.view.CustomViewPager;
import com.velrivel.army.photosuit.montage.view.HorizontalListView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class Editor_Activity extends BaseActivity {

    SuitPagerAdapter pagerAdapter;
    SuitAdapter listAdapter;

    HorizontalListView backgroundList;
    CustomViewPager suitPager;

    ImageView backImage;

    LinearLayout leftButton, rightButton, galleryButton, suitButton;
    ImageView saveButton;

    FrameLayout canvasFrame;

    /**
     * Shared by the pager and list adapters, so a list position and a pager index name the same
     * suit.
     */
    ArrayList<SuitItem> suitItems = new ArrayList<SuitItem>();

    View suitPanel;
    /**
     * Starts as ImageCacheHelper.cacheDir and is replaced by the path of any photo picked from the
     * gallery.
     */
    private String currentImagePath;
    /**
     * Created in initAd and requested in loadAd, both from onCreate; showAd displays it after a
     * save.
     */
    private InterstitialAd interstitialAd;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // A list tap jumps the pager to the same index.
            suitPager.setCurrentItem(position);
        }
    };

    /**
     * Adds the offset to the current page; with page 3, an offset of -1 gives 2 and +1 gives 4.
     */
    private int offsetPosition(int offset) {
        return suitPager.getCurrentItem() + offset;
    }

    private void initViews() {
        pagerAdapter = new SuitPagerAdapter(getActivity());
        listAdapter = new SuitAdapter(getActivity());
        suitPager = (CustomViewPager) findViewById(R.id.pager);
        backgroundList = (HorizontalListView) findViewById(R.id.listbackgroud);
        galleryButton = (LinearLayout) findViewById(R.id.lyGallery);
        leftButton = (LinearLayout) findViewById(R.id.lyLeft);
        rightButton = (LinearLayout) findViewById(R.id.lyRight);
        suitButton = (LinearLayout) findViewById(R.id.lySuit);
        suitPanel = findViewById(R.id.viewSuit);
        saveButton = (ImageView) findViewById(R.id.imagesave);
        canvasFrame = (FrameLayout) findViewById(R.id.canvasSuit);

        suitPager.setAdapter(pagerAdapter);
        // Paging is turned off on the custom pager; in this file, pages change through
        // setCurrentItem from the arrow buttons and list taps.
        suitPager.setPagingEnabled(false);
        backImage = (ImageView) findViewById(R.id.backImageview);

        // Unlike the camera screen, all adapter wiring here waits for onPostExecute, so it happens
        // on the UI thread after every suit is loaded.
        android.support.v4.os.AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                loadAssetSuits("suits", "suits/", suitItems);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                pagerAdapter.setSuits(suitItems);
                listAdapter.setSuits(suitItems);
                backgroundList.setAdapter(listAdapter);
            }

        }, new Void[0]);

        try {
            currentImagePath = ImageCacheHelper.cacheDir;
            // The cached path is loaded as a file URI, and the bitmap is set on backImage when
            // loading finishes; any exception is only printed.
            imageLoader.loadImage("file:///" + currentImagePath,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            backImage.setImageBitmap(loadedImage);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Touch input on the background photo goes to PhotoTouchListener.
        backImage.setOnTouchListener(new PhotoTouchListener());

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suitPanel.getVisibility() == View.VISIBLE) {
                    suitPanel.setVisibility(View.GONE);
                }
                // The suit panel is hidden first, then the pager moves one page back with
                // animation.
                suitPager.setCurrentItem(offsetPosition(-1), true);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suitPanel.getVisibility() == View.VISIBLE) {
                    suitPanel.setVisibility(View.GONE);
                }
                suitPager.setCurrentItem(offsetPosition(+1), true);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is the one onActivityResult checks to take the picked image.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 101);

                if (suitPanel.getVisibility() == View.VISIBLE) {
                    suitPanel.setVisibility(View.GONE);
                }
            }
        });

        suitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suitPanel.getVisibility() == View.GONE) {
                    suitPanel.setVisibility(View.VISIBLE);
                } else if (suitPanel.getVisibility() == View.VISIBLE) {
                    suitPanel.setVisibility(View.GONE);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suitPanel.getVisibility() == View.VISIBLE) {
                    suitPanel.setVisibility(View.GONE);
                }

                // Each tap starts a new SaveTask, since an AsyncTask instance can run only once.
                new SaveTask().execute();

            }
        });

        backgroundList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Splits saving into a worker-thread part, saveImage, and a UI-thread part, showResult.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread and read in showResult; AsyncTask makes the write visible
         * to onPostExecute.
         */
        private File savedFile = null;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Renders canvasFrame to a bitmap and keeps it in AppConfig.thirdBitmap. The bitmap is
         * written at JPEG quality 100. savedFile is null when createImageFile gives no file or
         * the write or close fails, so showResult reports the error.
         */
        protected Void saveImage(Void... params) {
            Bitmap bm = viewToBitmap(canvasFrame);

            AppConfig.thirdBitmap = bm;

            try {
                savedFile = ImageCacheHelper.createImageFile();
                FileOutputStream fos = new FileOutputStream(savedFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                savedFile = null;
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                savedFile = null;
            }

            return null;
        }

        /**
         * Runs on the UI thread and shows the outcome based on whether savedFile survived
         * saveImage.
         */
        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (savedFile != null) {

                // Asks the media scanner to index the new file; its callback may arrive off the UI
                // thread, hence the runOnUiThread below.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[] {
                            savedFile.toString()
                        }, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stored before ShareActivity starts, so the file is in
                                        // AppConfig by the time it opens.
                                        AppConfig.outputFile = savedFile;

                                        Toast.makeText(getApplicationContext(),
                                                "Saved Successfully",
                                                Toast.LENGTH_LONG).show();

                                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                                        startActivity(intent);
                                        // Finishes this screen after starting ShareActivity, then
                                        // shows the interstitial.
                                        finish();
                                        showAd();

                                    }
                                });
                            }
                        });
            } else {
                Toast.makeText(getApplicationContext(), "Error while saving",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on AsyncTask's worker thread.
            return saveImage(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once doInBackground has returned.
            showResult(result);
        }
    }

    /**
     * Builds one SuitItem per file in the asset folder, in comparator order, appending to the list
     * given; it runs on the loading task's worker thread.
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
                // bitmap is stored without a check.
                item.bitmap = loadAssetBitmap(namePrefix + suitFiles[i]);

                item.name = suitFiles[i];
                suitItems.add(item);

            }
        }
    }

    private void initAd() {

        // The ad placement id comes from the facebook_full string resource.
        interstitialAd = new InterstitialAd(this,
                getResources().getString(R.string.facebook_full));

        // Each listener callback is empty, so load errors and dismissals have no effect on this
        // screen.
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

    }

    private void loadAd() {
        interstitialAd.loadAd();
    }

    private void showAd() {
        // Skips showing when initAd has not run.
        if (interstitialAd != null) {
            interstitialAd.show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the gallery pick request are handled.
        if (requestCode == 101) {
            try {
                Uri selectedImageUri = data.getData();
                currentImagePath = UriPathResolver.resolvePath(
                        getApplicationContext(), selectedImageUri);

                // Shows the picked photo in backImage in place of the previous one.
                imageLoader.displayImage("file:///" + currentImagePath, backImage);

                imageLoader.loadImage("file:///" + currentImagePath,
                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });

            } catch (Exception e) {
                // Any failure while reading or resolving the result is only printed, and the
                // previous photo stays.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the suit panel; with it hidden, a confirm dialog decides
        // whether to finish.
        if (suitPanel.getVisibility() == View.VISIBLE) {
            this.suitPanel.setVisibility(View.GONE);

        } else {
            
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                    this, R.style.MyAlertDialogStyle);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views by id.
        setContentView(R.layout.editor_activity);

        initViews();
        // Must stay before loadAd, which uses the interstitial created here.
        initAd();

        loadAd();

    }

}
