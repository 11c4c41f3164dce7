/*
 * Static image helpers: getImageLoad returns the loader's process-wide singleton, and
 * getDisplayImageOptions shows resId while loading, for an empty URI and on failure, and caches
 * loaded images in memory and on disk.
 */
package com.hy.mobile.activity.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载：共用的 ImageLoader 和以同一张图作加载中/失败图的显示参数
 */
public class ImageTool {

	public static ImageLoader getImageLoad() {
		return ImageLoader.getInstance();
	}

	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
