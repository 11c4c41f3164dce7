/*
 * Carries one symptom category name, exposed through a single getter.
 */
package com.hy.mobile.activity.info;

/**
 * 症状分类（左侧列表的一行）
 */
public class SymptomsAllListInfo {
	private String bqname;

	public String getBqname() {
		return bqname;
	}
}
