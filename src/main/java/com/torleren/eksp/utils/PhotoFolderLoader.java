/*
 * Builds a map of image folders from the device's MediaStore: JPEG and PNG rows are read newest
 * first and grouped by the absolute path of their parent directory. An extra entry under the fixed
 * label key collects every photo. Each Photo object is shared between that entry and its
 * directory's list, so both lists keep the newest-first query order.
 */
package com.torleren.eksp.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torleren.eksp.entity.Photo;
import com.torleren.eksp.entity.PhotoFloder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFolderLoader {
    public static Map<String, PhotoFloder> loadFolders(Context mContext) {
        // 以目录路径为键存储所有的文件夹
        Map<String, PhotoFloder> floders = new HashMap<>();
        // 添加一个所有图片文件夹
        PhotoFloder allFolder = new PhotoFloder();
        allFolder.setName("所有图片");
        allFolder.setDirPath("所有图片");
        allFolder.setPhotoList(new ArrayList<Photo>());
        floders.put("所有图片",allFolder);

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The sort on DATE_MODIFIED descending is what sets the order of every photo list built
        // below.
        Cursor c = mContext.getContentResolver().query(uri, null, MediaStore.Images.Media.MIME_TYPE + " in(?, ?)",
                new String[] { "image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED+" desc");

        int photoIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);

        while (c.moveToNext()) {
            String photoPath = c.getString(photoIndex);
            File photoFile = new File(photoPath);
            File parentFile = photoFile.getParentFile();
            // 没有父目录的图片跳过
            if(parentFile == null)
                continue;

            String parentName = parentFile.getAbsolutePath();


            // A known directory just gets the photo appended; otherwise a new folder is created
            // with a one-element list.
            if(floders.containsKey(parentName)){
                Photo p = new Photo(photoPath);
                floders.get(parentName).getPhotoList().add(p);
                floders.get("所有图片").getPhotoList().add(p);
                continue;
            }


            PhotoFloder floder = new PhotoFloder();

            List<Photo> photoList = new ArrayList<>();
            Photo p = new Photo(photoPath);
            photoList.add(p);

            floder.setPhotoList(photoList);
            floder.setDirPath(parentName);
            // The name is the last path segment, e.g. "/storage/emulated/0/DCIM/Camera" gives
            // "Camera".
            floder.setName(parentName.substring(parentName.lastIndexOf(File.separator) + 1, parentName.length()));
            floders.put(parentName, floder);
            floders.get("所有图片").getPhotoList().add(p);

        }

        c.close();

        return floders;
    }

}
