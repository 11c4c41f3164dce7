/*
 * Tints the status bar by adding a status-bar-height view to the top of the window's decor view.
 * The view starts hidden, and the setters switch it on and give it a background.
 */
package com.torleren.eksp.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色：半透明状态栏之下放一块与状态栏同高的色块
 */
public class StatusBarManager {
	private final View tintView;

	public StatusBarManager(Activity activity) {
		// The decor view is cast to a ViewGroup so the tint view can be added straight into it,
		// above the content.
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		tintView = new View(activity);
		tintView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				getStatusBarHeight(activity), Gravity.TOP));
		// The tint stays hidden until setStatusBarTintEnabled(true) is called.
		tintView.setVisibility(View.GONE);
		decorView.addView(tintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int resId) {
		tintView.setBackgroundResource(resId);
	}

	private static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// When the system dimension cannot be found, getIdentifier returns 0, and the tint is
		// given zero height.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
