/*
 * Static helpers for screens. They scale a value by elapsed time, capture a view as a bitmap and
 * save a bitmap as a JPEG on external storage; the last two together turn what is on screen into a
 * file.
 */
package com.elbemex.lite.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class Util {
	/**
	 * The part of value reached at time out of total, e.g. 80 at 0.5 of 2.0 gives 20. Past total
	 * it grows beyond value, so callers clamp.
	 */
	public static float getValueOfPer(float value, float time, float total) {
		return value * time / total;
	}

	/**
	 * Draws the view as it is laid out now into a new bitmap.
	 */
	public static Bitmap getScreenShot(View view) {
		// The view must already be laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG file of that name on external storage; null on failure.
	 */
	public static File store(Bitmap bitmap, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality is 90 of 100. Any exception while opening or writing the file returns null
			// instead of the file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			return null;
		}
		return file;
	}
}
