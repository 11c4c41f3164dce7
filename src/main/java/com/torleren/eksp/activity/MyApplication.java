/*
 * Keeps the application context in a static field and initialises the HTTP/image library and
 * shared storage when the application process is created.
 */
package com.torleren.eksp.activity;

import android.app.Application;
import android.content.Context;

import com.torleren.eksp.sharelibrary.Share;

import org.xutils.x;

public class MyApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext returns null until this line has run.
		context = getApplicationContext();
		x.Ext.init(this);
		Share.init(this);
	}

	public static Context getContext() {
		return context;
	}
}
