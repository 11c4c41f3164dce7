// Stands in for the phone's camera (a device that can't be had here): its frames are a plain picture of one solid colour.
package com.torleren.eksp.device;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CameraDevice {

	/** What the lens sees now. */
	public static Bitmap frame() {
		Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.rgb(79, 233, 221));
		return frame;
	}
}
