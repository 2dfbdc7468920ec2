/*
 * Static helpers for three jobs: deciding whether ads may show (a config flag plus a live
 * network), opening store or web pages through ACTION_VIEW, and sharing a saved image through
 * ACTION_SEND. shareImage, shareToApp and shareToWhatsapp all start the intent that imageIntent
 * builds. shareFile first checks that the target package is installed. openAppPage depends on
 * startActivity throwing ActivityNotFoundException to fall back from the market: scheme to the web
 * address.
 */
package com.velrivel.army.photosuit.montage.cache;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class AppUtils {

    /**
     * Ads and the other-apps screen show only when AppConfig.enabled and the device has a
     * connected network.
     */
    public static boolean canShowAds(Context context) {
        // The network lookup runs even when AppConfig.enabled is false. getActiveNetworkInfo
        // returns null when no network is active, so the null check must come before isConnected.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return AppConfig.enabled && network != null && network.isConnected();
    }

    /**
     * The album's empty first tile follows canShowAds.
     */
    public static boolean shouldAddEmptyItem(Context context) {
        return canShowAds(context);
    }

    public static void openLink(Activity activity, String link) {
        // Uri.parse does not validate the link. startActivity throws ActivityNotFoundException
        // when no app handles the view intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * The store app's page for the package, or the web page when nothing handles market: links.
     */
    public static void openAppPage(Activity activity, String packageName) {
        try {
            // Only ActivityNotFoundException triggers the web fallback; any other failure
            // propagates to the caller.
            openLink(activity, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openLink(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Sends the saved image, AppConfig.outputFile, to the app with that package.
     */
    public static void shareToApp(Activity activity, String packageName) {
        // Shares whatever file AppConfig.outputFile holds at call time, so call this after a save
        // has set it.
        shareFile(activity, AppConfig.outputFile, packageName);
    }

    public static void shareToWhatsapp(Activity activity, File file) {
        shareFile(activity, file, "com.whatsapp");
    }

    public static void shareImage(Activity activity, File file) {
        // No package is set, so the chooser lists every app that accepts the send intent.
        activity.startActivity(Intent.createChooser(imageIntent(file), "Share image"));
    }

    private static Intent imageIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return intent;
    }

    /**
     * Shows a toast instead when that app is not installed.
     */
    private static void shareFile(Activity activity, File file, String packageName) {
        try {
            // Used only as an existence probe: the result is discarded, and NameNotFoundException
            // means the package is absent.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "App is not installed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = imageIntent(file);
        // setPackage limits resolution to that one app, so no chooser appears.
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }
}
