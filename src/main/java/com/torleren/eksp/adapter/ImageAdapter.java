/*
 * Shows a list of image file paths as full-width tiles 48 dp high, decoding each file at reduced
 * resolution. A path containing "default", or a position past the end of the list, shows the
 * camera placeholder drawable instead. Screen density is read once in the constructor and used to
 * convert dp to pixels.
 */
package com.torleren.eksp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torleren.eksp.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> paths;
	private DisplayMetrics metrics;

	/**
	 * The context must be an Activity, because the window manager is reached through a cast.
	 */
	public ImageAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
		// 获取屏幕信息
		metrics = new DisplayMetrics();

		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, dpToPx(48)));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}
		String path;
		// A null list or an out-of-range position falls back to a name containing "default", so
		// that row renders the placeholder.
		if (paths != null && position < paths.size())
			path = paths.get(position);
		else
			path = "camera_default";
		Log.i("文件路径", "path:" + path + ":position" + position);
		// 判断是否为默认图标
		if (path.contains("default")) {
			imageView.setImageResource(R.drawable.eksp_camera_default_bg);
		} else {
			imageView.setImageBitmap(decodeBitmap(path));
		}
		return imageView;
	}

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel; 48 dp at density 1.5
	 * gives 72 px.
	 */
	public int dpToPx(int dp) {
		return (int) (dp * metrics.density + 0.5f);
	}

	/**
	 * An inSampleSize of 2 keeps every second pixel in each dimension, so the bitmap holds a
	 * quarter of the pixels; decodeFile returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// 设置图片缩小倍数
		op.inSampleSize = 2;
		// 设置内存储存空间
		op.inTempStorage = new byte[5 * 1024];
		// 获取图片资源，进行解码
		return BitmapFactory.decodeFile(path, op);
	}

}
