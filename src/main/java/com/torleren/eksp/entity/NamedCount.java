/*
 * Public fields allow direct reads and writes; the Integer constructor unboxes, so a null count
 * throws NullPointerException.
 */
package com.torleren.eksp.entity;

/**
 * 图表上的一点：名称（日期）和数值，数值 -1 表示没有数据
 */
public class NamedCount {
	public String name;
	public int count;

	public NamedCount() {
	}

	public NamedCount(String name, Integer count) {
		this.name = name;
		this.count = count;
	}
}
