/*
 * Applies the same translucent, tinted system-bar setup to FragmentActivity subclasses, so screens
 * that host support fragments get a status bar that matches the plain activities; it runs during
 * onCreate.
 */
package com.torleren.eksp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import com.torleren.eksp.R;
import com.torleren.eksp.common.StatusBarManager;

public class BaseFragment extends FragmentActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupStatusBar();
	}
	
	public void setupStatusBar() {
		Log.e("zzzzzzzzzzzzz", "zzzzzzzzzzzzzzzzzz");
		// Below KitKat nothing is changed and the default system bars stay.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			StatusBarManager tintManager = new StatusBarManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.headbg);
			
			// Without this the content would start at the very top of the screen, behind the
			// tinted status bar.
			getWindow().getDecorView().setFitsSystemWindows(true);
		}
	}
}
