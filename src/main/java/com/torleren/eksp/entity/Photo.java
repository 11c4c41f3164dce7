/*
 * Immutable wrapper for one image path, set once in the constructor.
 */
package com.torleren.eksp.entity;

/**
 * 一张图片
 */
public class Photo {
	private String path;

	public Photo(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
