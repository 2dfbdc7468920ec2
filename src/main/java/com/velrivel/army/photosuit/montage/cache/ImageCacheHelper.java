/*
 * Sets up the shared Universal Image Loader singleton with disk and memory caching. Also creates
 * empty timestamped JPEG files in an app folder, which is on external storage when it is writable
 * and otherwise under the system root directory. createImageFile relies on
 * isExternalStorageMounted and on the folder path in AppConfig.
 */
package com.velrivel.army.photosuit.montage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Date;

public class ImageCacheHelper {
	public static String cacheDir;

	/**
	 * Returns the initialized singleton, or null if getting it failed. If the first attempt
	 * throws, the same options and configuration are built again without the cache-directory
	 * lookup, and a second failure is swallowed.
	 */
	public static ImageLoader createImageLoader(Context context) {
		ImageLoader imageLoader = null;

		try {
			
			StorageUtils.getOwnCacheDirectory(context, ".suitsapp/Cache");
			
			// RGB_565 uses two bytes per pixel instead of four, and EXACTLY scales decoded images
			// to the target size, so both cut memory use.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

			// Disk cache files are named by the MD5 hash of each image URI.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options)
					.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();

			//Initialize the image loader with configuration.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);	
		
		} catch (Exception e) {
			try {

				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options)
						.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();

				//Initialize the image loader with configuration.
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(config);

			} catch (Exception ignored) {

			}
		}
		
		return imageLoader;
	}

	/** Checks if external storage is available for read and write */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		}
		return false;
	}
	
	public static File createImageFile() {

		try {
			
			File storageDir;
			if (isExternalStorageMounted()) {
				storageDir = new File(AppConfig.suitsAppDir);
			} else {
				storageDir = new File(Environment.getRootDirectory(), "SuitsApp");
			}

			// Uses the folder if it exists, otherwise tries to create it, and returns null when
			// neither works.
			if (storageDir.exists() || storageDir.mkdirs()) {
				// The name is the current time in milliseconds plus .jpg, so two calls in the same
				// millisecond resolve to the same file.
				File imageFile = new File(storageDir.getPath() + File.separator
						+ new Date().getTime() + ".jpg");
				imageFile.createNewFile();
				return imageFile;
			}
			return null;

		} catch (Exception ignored) {
			return null;
		}

	}
}
