package com.velrivel.army.photosuit.montage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

import java.io.File;
import java.util.Date;

public class ImageCacheHelper {
	public static String cacheDir;

	/**
	 * Returns null if setup fails on both the first try and the single retry in the catch block.
	 */
	public static d_2 createImageLoader(Context context) {
		d_2 imageLoader = null;

		try {
			
			com.a.a.c.e.a(context, ".suitsapp/Cache");
			
			c_2 options = new c_2.a_2().b(true)
					.a(com.a.a.b.a.d.EXACTLY)
					.a(Bitmap.Config.RGB_565).a(true).a();

			e_2 config = new e_2.a_2(context).a(options)
					.a(new com.a.a.a.b.a.c()).a();

			//Initialize the image loader with configuration.
			imageLoader = d_2.a();
			imageLoader.a(config);	
		
		} catch (Exception e) {
			// The retry repeats the same setup but skips the cache-directory call above, and any
			// failure here is swallowed.
			try {

				c_2 options = new c_2.a_2().b(true)
						.a(com.a.a.b.a.d.EXACTLY)
						.a(Bitmap.Config.RGB_565).a(true).a();

				e_2 config = new e_2.a_2(context).a(options)
						.a(new com.a.a.a.b.a.c()).a();

				//Initialize the image loader with configuration.
				imageLoader = d_2.a();
				imageLoader.a(config);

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
	
	/**
	 * Returns null if the directory cannot be found or created, or if any step throws.
	 */
	public static File createImageFile() {

		try {
			
			File storageDir;
			if (isExternalStorageMounted()) {
				storageDir = new File(AppConfig.suitsAppDir);
			} else {
				storageDir = new File(Environment.getRootDirectory(), "SuitsApp");
			}

			if (storageDir.exists() || storageDir.mkdirs()) {
				// Named by the current epoch milliseconds, so two calls in the same millisecond
				// get the same path, and createNewFile leaves an existing file as it is.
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
