/*
 * Gives each activity that extends it translucent status and navigation bars, with the status bar
 * tinted to the header colour. This is set up inside onCreate, before a subclass sets its own
 * layout.
 */
package com.torleren.eksp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.torleren.eksp.R;
import com.torleren.eksp.common.StatusBarManager;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupStatusBar();
	}
	
	public void setupStatusBar() {
		Log.e("zzzzzzzzzzzzz", "zzzzzzzzzzzzzzzzzz");
		// The translucent bar flags exist only from KitKat on, so on older versions the window is
		// left as it is.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			StatusBarManager tintManager = new StatusBarManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.headbg);
			
			// Pads the content below the now translucent bars so the layout is not drawn
			// underneath the tinted status bar.
			getWindow().getDecorView().setFitsSystemWindows(true);
		}
	}
}
