/*
 * Holds one consumption record as text fields filled through setters; count and price stay
 * strings, so any arithmetic needs parsing first.
 */
package com.torleren.eksp.entity;

/**
 * 一条消费记录
 */
public class ConsumeRecordEntity {
	/**
	 * id can be set, but this class has no getter for it.
	 */
	private String id;
	private String time;
	private String name;
	private String count;
	private String price;

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}
}
