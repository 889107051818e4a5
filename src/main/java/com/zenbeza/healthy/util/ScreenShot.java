/*
 * Draws the window's root view into a bitmap of the view's size and saves it as a lossless PNG.
 */
package com.zenbeza.healthy.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	/** Writes what the activity shows to a PNG file at path. */
	public static void shoot(Activity activity, String path) {
		View view = activity.getWindow().getDecorView().getRootView();
		// Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero size, as
		// before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write errors are only printed; the caller gets no sign of failure.
			e.printStackTrace();
		}
	}
}
