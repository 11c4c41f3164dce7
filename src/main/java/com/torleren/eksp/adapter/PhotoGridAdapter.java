/*
 * Hands the list of image paths straight to ImageAdapter and adds no behaviour of its own.
 */
package com.torleren.eksp.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 选择的图片网格：图片路径，"camera_default" 为拍照占位
 */
public class PhotoGridAdapter extends ImageAdapter {

	public PhotoGridAdapter(Context context, ArrayList<String> paths) {
		super(context, paths);
	}
}
