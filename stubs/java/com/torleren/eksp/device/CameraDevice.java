// Stands in for the phone's camera (a device that can't be had here): its frames are a plain picture of one solid colour.
package com.torleren.eksp.device;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CameraDevice {

	private static Bitmap picture;

	/** Holds a picture (a bar code, say) before the lens: a test's or the start's own call; null takes it away. */
	public static void show(Bitmap picture) {
		CameraDevice.picture = picture;
	}

	/** What the lens sees now. */
	public static Bitmap frame() {
		if (picture != null) {
			return picture;
		}
		Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(79, 233, 221));
		return frame;
	}
}
