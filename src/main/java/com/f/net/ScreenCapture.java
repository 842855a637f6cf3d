/*
 * Saves the window's drawing cache as a PNG named by timestamp in the app's external cache
 * directory and returns its path, or null on any failure.
 */
package com.f.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenCapture {
	
	public static String captureScreen(Activity act) {
		View view = act.getWindow().getDecorView(); 
		// The cache must be enabled and built before getDrawingCache can return a bitmap; it is
		// left enabled afterwards.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		if (bmp != null) {
			try {
				// 图片文件路径
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.CHINA);      
				String date = sDateFormat.format(new Date()); 
				String fileName = date+".png";
				// getExternalCacheDir can return null when storage is unavailable; the exception
				// that follows is caught and yields null.
				String filePath = act.getExternalCacheDir().getPath() + File.separator + fileName;
				File file = new File(filePath);
				FileOutputStream os = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
				return filePath;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return null;
		}
	}
	
}
