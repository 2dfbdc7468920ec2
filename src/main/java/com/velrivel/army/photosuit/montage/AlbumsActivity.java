/*
 * Shows the images in the app's photo folder in a grid and lets the user open one in a dialog to
 * delete or share it. onCreate builds the views, then loadAlbums fills photoPaths, the one list
 * shared by the adapter, the tap handler and the dialog's delete action, so adapter positions
 * index straight into it. A tapped photo is decoded, scaled and placed in AppConfig with its file
 * before the dialog opens. Deleting removes the file and its path and refreshes the grid; sharing
 * starts ShareActivity and finishes this screen.
 */
package com.velrivel.army.photosuit.montage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrivel.army.photosuit.montage.adapter.GalleryAdapter;
import com.velrivel.army.photosuit.montage.cache.AppConfig;
import com.velrivel.army.photosuit.montage.cache.AppUtils;
import com.velrivel.army.photosuit.montage.cache.ImageCacheHelper;

import java.io.File;
import java.util.ArrayList;

public class AlbumsActivity extends BaseActivity {
	
	/**
	 * Indexed by grid position; index 0 may hold an empty string placeholder, which the tap
	 * handler ignores.
	 */
	ArrayList<String> photoPaths = new ArrayList<String>();
	ImageLoader imageLoader;
	GalleryAdapter adapter;
	
	GridView gridView;
	/**
	 * Must run after setContentView, since it looks up the grid in the inflated layout; the
	 * adapter starts empty and gets its paths in loadAlbums.
	 */
	public void initViews(){
		imageLoader = ImageCacheHelper.createImageLoader(getApplicationContext());
		
		gridView = (GridView)findViewById(R.id.gridview);
        adapter = new GalleryAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albums);
		// loadAlbums calls adapter.setPaths, so initViews has to run first to create the adapter.
		initViews();
		loadAlbums();
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	
        	// The tapped path is stored in ImageCacheHelper.cacheDir; the empty placeholder from
        	// loadAlbums fails the length check below, so tapping it opens nothing.
        	ImageCacheHelper.cacheDir = photoPaths.get(position);
        	
        	if(ImageCacheHelper.cacheDir.length() != 0){
        		File file = new File(photoPaths.get(position));
        		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        		// The decoded photo is scaled to the grid's own width and height and kept in
        		// AppConfig with its file for the next screen. A file that is no image decodes to
        		// null and is kept as null, so its dialog still opens to delete it.
        		Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
        		AppConfig.thirdBitmap = photo == null ? null : Bitmap.createScaledBitmap(photo , parent.getWidth(), parent.getHeight(), true);
        		AppConfig.outputFile = file;
        		// The position goes along so the delete action removes this same entry from
        		// photoPaths.
        		showPhotoDialog(photoPaths.get(position), position);
        	}
        }
    };
    
    /*
     * Delete photos
     */
    private void deletePhoto(String filename){
    	File file = new File(filename);
    	// A missing file is neither deleted nor rescanned, so no toast appears, though the caller
    	// still drops its path from the list.
    	if(file.exists()){
    		file.delete();
    		
    		// Rescans the deleted path so the media store drops it; the toast waits for the scan
    		// to finish, whose callback may come on another thread.
    		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filename }, null, new MediaScannerConnection.OnScanCompletedListener() {

    			@Override
    			public void onScanCompleted(String path, Uri uri) {
    				showToast("Delete Successfully", Toast.LENGTH_LONG);
    			}
    		   });
    		}
    	}
    	
    /*
     * Show photo dialog when click on
     */
    private void showPhotoDialog(final String path, final int position){
    	final Dialog dialog = new Dialog(AlbumsActivity.this); 
    	final Window window = dialog.getWindow(); 
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	dialog.setContentView(R.layout.dialog_saveimage);
    	window.setBackgroundDrawableResource(android.R.color.transparent); 
    	final ImageView dialogImage = (ImageView) window.findViewById(R.id.dialog_image);
    	LinearLayout deleteLayout = (LinearLayout) window.findViewById(R.id.lydelete);
    	LinearLayout shareLayout = (LinearLayout) window.findViewById(R.id.lyshare);
    	
    	// The posted load runs after this method returns, by which point dialog.show() has been
    	// called.
    	dialogImage.post(new Runnable() {
			
			@Override
			public void run() {
				// The prefix turns the absolute path into a file URI for the image loader.
				imageLoader.displayImage("file:///"+path, dialogImage);
			}
		});
    	
    	deleteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletePhoto(path);
				// Removing by the tapped position and handing the list back keeps the grid and
				// photoPaths in step.
				photoPaths.remove(position);
				adapter.setPaths(photoPaths);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
    	
    	shareLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen is finished after starting the share screen, which opens with the
				// photo and file the tap left in AppConfig.
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				startActivity(intent);
				AlbumsActivity.this.finish();
				dialog.dismiss();
			}
		});
    	
    	dialog.show(); 
    }
    
    /*
     * Load gallery
     */
    private void loadAlbums(){
    	File dir = new File(AppConfig.suitsAppDir);
    	if(dir.exists()){
    		File[] listFile = dir.listFiles();
    		for (File aListFile : listFile) {
    			photoPaths.add(aListFile.getPath());
    		}
			
    		// The placeholder goes in after the files, so every real path shifts one place up.
    		if(AppUtils.shouldAddEmptyItem(getApplicationContext())){
    			photoPaths.add(0, "");
    		}
    		adapter.setPaths(photoPaths);
    	}
    	else{
    		// With no folder the adapter keeps no paths and the grid stays empty.
    		showToast("Not photo yet", Toast.LENGTH_LONG);
    	}
    }
}
