/*
 * Makes the activity's status bar translucent, then enables a tint over it in the headbg color,
 * using a new StatusBarManager on each call.
 */
package com.torleren.eksp.statusbar;

import android.app.Activity;
import android.view.WindowManager;

import com.torleren.eksp.R;
import com.torleren.eksp.common.StatusBarManager;

/**
 * 把页面的状态栏设为半透明并着上标题栏的颜色（与 BaseActivity 相同）
 */
public class StatusBarHelper {

	public static void setup(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		StatusBarManager tintManager = new StatusBarManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.headbg);
	}
}
