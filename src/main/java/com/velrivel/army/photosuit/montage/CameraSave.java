/*
 * Shows the camera photo and the suit image from AppConfig, saves their combined layout as a JPEG
 * and then moves to ShareActivity, with an interstitial ad loaded at start. The save button runs
 * SaveTask: it shows a dialog, renders canvasLayout to a bitmap off the UI thread, writes it to a
 * new image file, then has the media scanner index the file before opening the share screen. The
 * ad is shown as soon as it loads and again after a save.
 */
package com.velrivel.army.photosuit.montage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraSave extends BaseActivity {
	ImageView cameraImage, suitImage;
	LinearLayout saveLayout;
	FrameLayout canvasLayout;
	
	InterstitialAd interstitialAd;
	
	private void setupAd(){
		// The ad placement id comes from a string resource.
		interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_full));
		interstitialAd.setAdListener(new InterstitialAdListener(){

			@Override
			public void onError(com.facebook.ads.Ad ad, AdError error) {
			}

			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
				
			}

			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
				
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
				// The ad is shown the moment it loads, without any user action.
				showAd();
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
				
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {
				
			}
		});
	}
	
	private void loadAd(){
		interstitialAd.loadAd();
	}
	
	private void showAd(){
		if(interstitialAd != null)
			interstitialAd.show();
	}
	
	public void initViews(){
		
		cameraImage = (ImageView)findViewById(R.id.imgCameraSave);
		suitImage = (ImageView)findViewById(R.id.imgsuit);
		
		saveLayout = (LinearLayout)findViewById(R.id.lySave);
		canvasLayout = (FrameLayout)findViewById(R.id.canvasSuit);
		
		// Both images are set only when firstBitmap exists; secondBitmap is then set even if it is
		// null.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(AppConfig.firstBitmap != null){
					cameraImage.setImageBitmap(AppConfig.firstBitmap);
					suitImage.setImageBitmap(AppConfig.secondBitmap);
				}
			}
		});
		
		saveLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SaveTask().execute();
			}
		});
	}
	
	private class SaveTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Null when createImageFile gives no file (the stream then fails on null) or the file
		 * cannot be written, which makes onPostExecute show the error toast.
		 */
		private File outputFile = null;
		@Override
		protected void onPreExecute() {
			ShowDialog();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The rendered bitmap also goes to AppConfig.thirdBitmap, the same field
			// AlbumsActivity fills before opening ShareActivity.
			Bitmap finalBitmap = viewToBitmap(canvasLayout);
			AppConfig.thirdBitmap = finalBitmap;
			try {
				outputFile = ImageCacheHelper.createImageFile();
				FileOutputStream fo = new FileOutputStream(outputFile);
				// Quality 100 is the maximum JPEG quality; the stream is closed only if compress
				// returns without throwing.
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
				fo.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				outputFile = null;
			} catch (IOException | NullPointerException e) {
				e.printStackTrace();
				outputFile = null;
			} 
			
			return null;
			}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(outputFile != null){
				// AppConfig.outputFile is set only in the scan callback, on the UI thread, which
				// can come after ShareActivity has been started below.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { outputFile.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								AppConfig.outputFile = outputFile;
								Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
							}
						});
					}
				   });
			}
			else{
				Toast.makeText(getApplicationContext(), "Error while saving", Toast.LENGTH_LONG).show();
			}
			// The share screen opens whether the save worked or not.
			CloseDialog();
			Intent myIntent = new Intent(getActivity(), ShareActivity.class);
			startActivity(myIntent);
			CameraSave.this.finish();
			showAd();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cameraimage);
		// setupAd must precede loadAd, since it creates the ad object that loadAd uses.
		initViews();
		setupAd();
		loadAd();
	}
}
