package com.torleren.eksp.entity;

/**
 * 一张图片
 */
public class Photo {
	private int id;
	private String path;

	public Photo(String path) {
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
