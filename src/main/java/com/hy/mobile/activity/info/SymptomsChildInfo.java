/*
 * Carries one symptom name within a category, exposed through a single getter.
 */
package com.hy.mobile.activity.info;

/**
 * 分类下的一个症状（右侧列表的一行）
 */
public class SymptomsChildInfo {
	private String sptname;

	public String getSptname() {
		return sptname;
	}
}
