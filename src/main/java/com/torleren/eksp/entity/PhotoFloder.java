/*
 * Image folder with a name, a path, a photo list and a selection flag; dirPath can be set but not
 * read here.
 */
package com.torleren.eksp.entity;

import java.util.List;

/**
 * 图片文件夹
 */
public class PhotoFloder {
	private String name;
	private String dirPath;
	/**
	 * Stored as passed, not copied, so later changes to the caller's list show here.
	 */
	private List<Photo> photoList;
	/**
	 * Defaults to false until setSelected is called.
	 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public List<Photo> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
