/*
 * Shows a local image file in an ImageView at a requested size through Universal-Image-Loader,
 * initializing that library with a default configuration the first time it is needed. getInstance
 * keeps one lazily created instance; loadImage and display are aliases of displayImage.
 */
package com.torleren.eksp.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.torleren.eksp.activity.MyApplication;

/**
 * 把本地图片按给定大小显示到 ImageView（交给 Universal-Image-Loader 在后台解码）
 */
public class ImageLoader2 {
    private static ImageLoader2 instance;

    public static ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    public void displayImage(String path, ImageView imageView, int width, int height) {
        ImageLoader loader = ImageLoader.getInstance();
        // The library must be initialized before displayImage is used; doing it here spares
        // callers any setup of their own.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(MyApplication.getContext()));
        }
        loader.displayImage("file://" + path, imageView, new ImageSize(width, height));
    }

    public void loadImage(String path, ImageView imageView, int width, int height) {
        displayImage(path, imageView, width, height);
    }

    public void display(String path, ImageView imageView, int width, int height) {
        displayImage(path, imageView, width, height);
    }
}
