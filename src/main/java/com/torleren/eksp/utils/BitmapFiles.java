/*
 * Writes a bitmap to name.jpg in the app cache directory and later deletes it by the same name;
 * getFile builds the path in one place, so saving and deleting always agree.
 */
package com.torleren.eksp.utils;

import android.graphics.Bitmap;

import com.torleren.eksp.activity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把图片存为应用缓存目录下的 jpg 文件（上传头像用），上传后删除
 */
public class BitmapFiles {

    /**
     * 存为 name.jpg，返回该文件；失败时返回 null
     */
    public static File saveBitmap(Bitmap bitmap, String name) {
        File file = getFile(name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90; an existing file with the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (Exception e) {
            // Errors are only logged, and the caller gets null instead of an exception.
            LogUtil.getInstance().error(e);
            return null;
        }
    }

    public static boolean delete(String name) {
        // Returns false when the file does not exist.
        return getFile(name).delete();
    }

    public static boolean deleteBitmapFile(String name) {
        return delete(name);
    }

    private static File getFile(String name) {
        return new File(MyApplication.getContext().getCacheDir(), name + ".jpg");
    }
}
