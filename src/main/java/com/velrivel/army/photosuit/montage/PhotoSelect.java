/*
 * Serves as the app's home screen. Its tiles open a gallery picker, an in-app camera screen, an
 * album list, the store page, a share chooser, a developer listing and a privacy page, and
 * onCreate starts a native ad and a full-screen interstitial. Each tile that needs camera or
 * storage access first calls one of three request methods. When access is already held, the tile
 * acts at once; otherwise the answer arrives in onRequestPermissionsResult under request code 0, 1
 * or 2, which repeats the same action. A picked image reaches the editor as a file path in the
 * static ImageCacheHelper.cacheDir, set before the editor starts.
 */
package com.velrivel.army.photosuit.montage;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivel.army.photosuit.montage.adview.AdViewActivity;
import com.velrivel.army.photosuit.montage.cache.AppUtils;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;
import com.velrivel.army.photosuit.montage.cache.UriPathResolver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelect extends BaseActivity {

    /**
     * Tile views bound in initViews; pick1Layout and pick2Layout are also matched by reference in
     * shareClickListener.
     */
    LinearLayout moreAppsLayout, myWorkLayout, galleryLayout, cameraLayout, pick1Layout, pick2Layout;
    ImageView bannerImage;
    TextView privacyPolicyText;

    /**
     * Read only in the request-code-103 branch of onActivityResult, which rebuilds it from the
     * returned Uri when it is null or names no existing file.
     */
    private File photoFile;
    private String logTag = "Photo Select";
    /**
     * Created once in onCreate and reused; its closed callback reloads it, so a later show call
     * can find a fresh ad.
     */
    private InterstitialAd interstitialAd;
    private com.facebook.ads.NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;

    // store page and share link click listener
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pick1Layout == v) {
                AppUtils.openAppPage(getActivity(), getPackageName());
            } else if (pick2Layout == v) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text joins a fixed phrase, the app-name string resource and a store
                // link built from this app's own package name.
                intent.putExtra(Intent.EXTRA_TEXT, "Download Free on Play store" + " " + getResources().getString(R.string.share_appname) + " app" + " " + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, "Share link!"));
            }
        }
    };

    /**
     * Returns true only when camera and storage-read access are both already held. Otherwise it
     * asks for just the missing ones under request code 0 and returns false. The caller then does
     * nothing now, and onRequestPermissionsResult opens the camera screen once all are granted.
     */
    private boolean requestCameraPermissions() {
        boolean check = false;
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int hasStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<String>();
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.CAMERA);
        }

        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 0);
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Same pattern for storage-read access alone, under request code 2. That code routes a later
     * grant to the picker launch in onRequestPermissionsResult.
     */
    private boolean requestGalleryPermission() {
        boolean check = false;

        int hasStoragePermission = ContextCompat.checkSelfPermission(PhotoSelect.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionsNeeded = new ArrayList<String>();
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 2);
        } else {
            check = true;

        }
        return check;
    }

    /**
     * Same check as requestGalleryPermission except for request code 1, which routes a later grant
     * to the album screen instead of the picker.
     */
    private boolean requestAlbumPermission() {
        boolean check = false;

        int hasStoragePermission = ContextCompat.checkSelfPermission(PhotoSelect.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionsNeeded = new ArrayList<String>();
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 1);
        } else {
            check = true;

        }
        return check;
    }

    /**
     * The ad views are built only inside onAdLoaded, so a failed load adds nothing to the
     * container. The callback touches bannerImage, which is why onCreate calls initViews before
     * this.
     */
    private void loadNativeAd() {
        nativeAd = new com.facebook.ads.NativeAd(this, getResources().getString(R.string.facebook_native));
        nativeAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Detaches the ad from any views it was bound to before it is bound to the newly
                // inflated layout below.
                nativeAd.unregisterView();
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(PhotoSelect.this);
                // Add the Ad view into the ad container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativead_main, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView adIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                com.facebook.ads.MediaView adMedia = (com.facebook.ads.MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                // Show the ad icon.
                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

                // Show the ad media.
                adMedia.setNativeAd(nativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(PhotoSelect.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                clickableViews.add(adBody);
                clickableViews.add(adSocialContext);
                // Only the four text views in the list respond to clicks; the icon and media view
                // are not registered.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

                // The banner is hidden only after an ad is shown, so it stays as the visible
                // content when no ad loads. INVISIBLE keeps its space in the layout.
                bannerImage.setVisibility(View.INVISIBLE);
            }
        });
        // Request an ad
        nativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Builds the interstitial with the unit id from resources but does not load it. The closed
     * callback requests a new ad so the same instance can be shown on a later click.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admobfull));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        return interstitialAd;
    }

    /**
     * Shows only an ad that has finished loading; otherwise the call does nothing and the click
     * just opens the next screen.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * interstitialAd is dereferenced without a check, so createInterstitialAd must have assigned
     * it first.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    public void initViews() {
        privacyPolicyText = (TextView) findViewById(R.id.txtprivacypolicy);
        moreAppsLayout = (LinearLayout) findViewById(R.id.lymoreapps);
        myWorkLayout = (LinearLayout) findViewById(R.id.lymywork);
        galleryLayout = (LinearLayout) findViewById(R.id.lygallery);
        cameraLayout = (LinearLayout) findViewById(R.id.lycamera);
        pick1Layout = (LinearLayout) findViewById(R.id.lypick1);
        pick2Layout = (LinearLayout) findViewById(R.id.lypick2);
        bannerImage = (ImageView) findViewById(R.id.imgbanner);

        pick1Layout.setOnClickListener(shareClickListener);
        pick2Layout.setOnClickListener(shareClickListener);

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://site-docs.example/policy.php"));
                startActivity(browserIntent);
            }
        });

        // open gallery activity
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When access is missing, the request is sent now and the picker opens later from
                // onRequestPermissionsResult under code 2.
                if (requestGalleryPermission()) {
                    Intent in = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    in.setType("image/*");
                    // Request code 102 routes the chosen image to the first branch of
                    // onActivityResult.
                    startActivityForResult(in, 102);
                }
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feature check comes first, so a device without a camera gets a toast and
                // never sees a permission dialog.
                if (hasCamera()) {
                    if (requestCameraPermissions()) {
                        Intent intent = new Intent(getActivity(), CameraView.class);
                        startActivity(intent);
                        // Called right after the camera screen is started; it is a no-op until an
                        // interstitial has loaded.
                        showInterstitialAd();
                    }
                }
            }
        });

        // open album activity
        myWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestAlbumPermission()) {
                    Intent intent = new Intent(getActivity(), AlbumsActivity.class);
                    startActivity(intent);
                    showInterstitialAd();
                }
            }
        });

        // open more apps
        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web listing is tried first. If no app handles that link, the catch opens a
                // market-scheme search for the same account string.
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id="
                        + getResources().getString(R.string.account));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No web handler: the store app's own link for the developer.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://search?q=pub:"
                                    + getResources().getString(R.string.account))));
                }
            }
        });


    }

    /**
     * Check if this device has a camera
     */
    public boolean hasCamera() {
        // Besides returning false, this shows a long toast, so callers need not report the missing
        // camera themselves.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            showToast("This device has no camera!", Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are dropped with no message.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102 && null != data) {

                Uri selectedImage = data.getData();

                // The content Uri is turned into a file path so the file's existence can be
                // checked and the path handed on.
                String path = UriPathResolver.resolvePath(getApplicationContext(), selectedImage);

                File file = new File(path);

                if (file.exists()) {
                    Intent openEdit = new Intent(getApplicationContext(),
                            Editor_Activity.class);
                    // The editor receives the image through this static field rather than an
                    // intent extra, so it must be set before startActivity.
                    ImageCacheHelper.cacheDir = path;
                    startActivity(openEdit);
                    showInterstitialAd();

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please Select Proper Image",
                            Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == 103) {
                // Prefers photoFile when it already names an existing file, and only otherwise
                // resolves the returned Uri. Any exception in this branch is caught silently,
                // leaving the user on this screen.
                try {
                    Log.e(logTag, "Capture Ok");
                    if (photoFile == null || !photoFile.exists()) {
                        Uri imageUri = data.getData();
                        String path = UriPathResolver.resolvePath(getApplicationContext(), imageUri);
                        photoFile = new File(path);
                    }

                    if (photoFile != null && photoFile.exists()) {
                        Intent openEdit = new Intent(getApplicationContext(),
                                Editor_Activity.class);
                        ImageCacheHelper.cacheDir = photoFile.getAbsolutePath();
                        startActivity(openEdit);
                        // Unlike the gallery branch, this one closes the home screen and shows no
                        // interstitial.
                        finish();
                    }
                } catch (Exception e) {
                }
            } else {
                // Reached for any other OK result, including code 102 with null data, which fails
                // the first condition.
                Toast.makeText(getApplicationContext(), "Please select your photo",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first and finishes this activity; the ad screen is then started only when
        // AppUtils.canShowAds allows it.
        if (AppUtils.canShowAds(getApplicationContext()))
            startActivity(new Intent(getApplicationContext(), AdViewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselect);

        initViews();

        // Order matters. initViews has already set bannerImage for the native-ad callback, and
        // createInterstitialAd must assign the field before loadInterstitialAd reads it.
        MobileAds.initialize(PhotoSelect.this, getResources().getString(R.string.admob));
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        loadNativeAd();

    }

    // true when no result in the array is a denial
    private boolean areAllGranted(int[] grantResults) {
        // For example, {GRANTED, DENIED} returns false at the second entry, while an empty array
        // returns true because the loop never runs.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 0 comes from requestCameraPermissions. The camera screen opens only when
        // areAllGranted passes, and a denial is passed to the superclass instead.
        if (requestCode == 0) {
            if (!areAllGranted(grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                Intent intent = new Intent(getActivity(), CameraView.class);
                startActivity(intent);
            }

        } else if (requestCode == 1) {
            // Code 1 comes from requestAlbumPermission, which asks for one permission. A single
            // non-granted entry is treated as a denial, and any other array opens the album
            // screen.
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                Intent intent = new Intent(getActivity(), AlbumsActivity.class);
                startActivity(intent);
            }

        } else if (requestCode == 2) {

            // Code 2 repeats the gallery tile's picker launch, so the chosen image still arrives
            // in onActivityResult under code 102.
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {

                Intent in = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                in.setType("image/*");
                startActivityForResult(in, 102);

            }
        }
    }

}
