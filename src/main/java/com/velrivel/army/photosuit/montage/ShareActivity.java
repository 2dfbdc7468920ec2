/*
 * The final screen after editing. Every tile goes through one listener that matches the clicked
 * view by reference and passes AppConfig.outputFile or a target package name to AppUtils. The
 * preview reads the static AppConfig.thirdBitmap, so that field and outputFile must be set before
 * this activity starts. initViews starts a native ad request, and onCreate creates then loads a
 * full-screen ad that shows itself once loaded; the same ad is shown again on the home button or
 * back.
 */
package com.velrivel.army.photosuit.montage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.cache.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Final screen after editing: it previews the rendered bitmap and offers save and share targets
 * for AppConfig.outputFile. A full-screen ad is set up in onCreate and shown on home or back.
 */
public class ShareActivity extends BaseActivity {

    /**
     * Tile views bound in initViews and compared by reference in shareClickListener.
     */
    LinearLayout savePhotoLayout, shareInstagramLayout, shareTwitterLayout, shareFacebookLayout, shareWhatsappLayout,
            shareMessengerLayout, shareMoreLayout;
    ImageView shareImageView, homeImage;

    /**
     * Null until onCreate calls setupFullScreenAd; showFullScreenAd checks for that null.
     */
    com.facebook.ads.InterstitialAd interstitialAd;
    private com.facebook.ads.NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    /**
     * Tries to show the full-screen ad, then finishes, returning to whichever activity started
     * this one.
     */
    View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showFullScreenAd();
            finish();
        }
    };
    /**
     * One listener for seven tiles; a view matching no branch does nothing. Save opens a dialog
     * preview of the output file, and the other tiles hand either a package name or the file to
     * AppUtils.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == savePhotoLayout) {
                showImageDialog(AppConfig.outputFile);

            } else if (view == shareInstagramLayout) {
                AppUtils.shareToApp(getActivity(), "com.instagram.android");

            } else if (view == shareTwitterLayout) {
                AppUtils.shareToApp(getActivity(), "com.twitter.android");

            } else if (view == shareFacebookLayout) {
                AppUtils.shareToApp(getActivity(), "com.facebook.katana");

            } else if (view == shareWhatsappLayout) {
                AppUtils.shareToWhatsapp(getActivity(), AppConfig.outputFile);

            } else if (view == shareMessengerLayout) {
                AppUtils.shareToApp(getActivity(), "com.facebook.orca");

            } else if (view == shareMoreLayout) {
                AppUtils.shareImage(getActivity(), AppConfig.outputFile);

            }
        }
    };

    /**
     * Builds a title-less dialog with a transparent window background, so only the layout's own
     * content shows. The image is loaded through the inherited imageLoader.
     */
    private void showImageDialog(final File file) {
        // custom dialog
        final Dialog dialog = new Dialog(ShareActivity.this);
        Window window = dialog.getWindow();
        // requestWindowFeature must come before setContentView, because the platform rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shareimage);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final ImageView imageView = (ImageView) window.findViewById(R.id.dialog_image);

        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the ImageView, so it runs after the view is attached; the path gets a
                // file scheme so the loader reads from local storage.
                imageLoader.displayImage("file:///" + file.getPath(), imageView);
            }
        });

        //show the dialog
        dialog.show();
    }

    /**
     * Binds the same native-ad layout as the home screen, without hiding any banner. Views are
     * built only once the ad loads, so a failed load leaves the container empty.
     */
    private void loadNativeAd() {
        nativeAd = new com.facebook.ads.NativeAd(this, getResources().getString(R.string.facebook_native));
        nativeAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                nativeAd.unregisterView();
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(ShareActivity.this);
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
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(ShareActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the clickable views
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                clickableViews.add(adBody);
                clickableViews.add(adSocialContext);
                // Only these four text views respond to clicks; the icon and media view are left
                // out.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

            }
        });
        // Request an ad
        nativeAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Only the loaded callback acts: it shows the ad. Errors and clicks get no handling here.
     */
    private void setupFullScreenAd() {
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.facebook_full));
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // The ad has loaded: show it, as CameraSave does.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
    }

    /**
     * There is no null check, so setupFullScreenAd must run first, as it does in onCreate.
     */
    private void loadFullScreenAd() {
        interstitialAd.loadAd();
    }

    /**
     * The field is null only before setupFullScreenAd runs. Called from both the home button and
     * back.
     */
    private void showFullScreenAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Must follow setContentView. It also starts the native ad request, so that request is made
     * once per onCreate.
     */
    public void initViews() {
        savePhotoLayout = (LinearLayout) findViewById(R.id.lysavephoto);
        shareInstagramLayout = (LinearLayout) findViewById(R.id.lyshareinsta);
        shareTwitterLayout = (LinearLayout) findViewById(R.id.lysharetwitter);
        shareFacebookLayout = (LinearLayout) findViewById(R.id.lysharefacebook);
        shareWhatsappLayout = (LinearLayout) findViewById(R.id.lysharewhatsapp);
        shareMessengerLayout = (LinearLayout) findViewById(R.id.lysharemsg);
        shareMoreLayout = (LinearLayout) findViewById(R.id.lysharemore);
        shareImageView = (ImageView) findViewById(R.id.shareImageView);
        homeImage = (ImageView) findViewById(R.id.imagehome);

        savePhotoLayout.setOnClickListener(shareClickListener);
        shareInstagramLayout.setOnClickListener(shareClickListener);
        shareTwitterLayout.setOnClickListener(shareClickListener);
        shareFacebookLayout.setOnClickListener(shareClickListener);
        shareWhatsappLayout.setOnClickListener(shareClickListener);
        shareMessengerLayout.setOnClickListener(shareClickListener);
        shareMoreLayout.setOnClickListener(shareClickListener);

        // Runs after the view is attached and shows the static AppConfig.thirdBitmap; if that
        // field is null, the view is left with no image.
        shareImageView.post(new Runnable() {
            @Override
            public void run() {
                shareImageView.setImageBitmap(AppConfig.thirdBitmap);
            }
        });

        // The home button shows the full-screen ad and closes the screen, the same steps as back
        // but in the other order.
        homeImage.setOnClickListener(homeClickListener);

        loadNativeAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity first, and the ad is shown afterwards.
        showFullScreenAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Every lookup in initViews reads the layout, so setContentView has to come first.
        initViews();

        // loadFullScreenAd requests the ad right after this; the loaded callback shows it.
        setupFullScreenAd();
        // Must follow setupFullScreenAd, which creates the instance this call dereferences.
        loadFullScreenAd();
    }

}
