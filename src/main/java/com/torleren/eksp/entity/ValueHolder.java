package com.torleren.eksp.entity;

/**
 * 接口返回的单个值，Gson 从 info 读出（键 value）
 */
public class ValueHolder {
	private String value;

	public String getValue() {
		return value;
	}
}
