/*
 * Holds static state shared across the app: a catalog endpoint prefix, an enabled switch, three
 * bitmap slots, an output file and two folder paths on external storage.
 */
package com.velrivel.army.photosuit.montage.cache;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class AppConfig {

	public static String apiUrl = "https://catalog.example/Apps_API/index.php/App/getApps?link=";
	public static boolean enabled = true;
 
	public static Bitmap firstBitmap = null;
	public static Bitmap secondBitmap = null;
	public static Bitmap thirdBitmap = null;

	public static File outputFile;
	/**
	 * Resolved once when the class loads, so later storage changes are not picked up.
	 */
	public static final String hiddenDcimDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".suitsapp/DCIM";

	public static final String suitsAppDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SuitsApp" + File.separator;
	
}
