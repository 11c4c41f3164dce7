/*
 * A serializable record of an id, a user id, a height, a weight and a time, all kept as plain
 * strings: the setters store whatever text they get without parsing or checks, every field is null
 * until set, and toString prints all five for logging.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

/**
 * With the serial warning suppressed and no serialVersionUID declared, Java serialization derives
 * the version id from the class shape, so adding or renaming fields breaks reading of older
 * serialized copies.
 */
@SuppressWarnings("serial")
public class BMI_Entity implements Serializable {
	private String eksp_id;
	private String eksp_uid;
	private String eksp_height;
	private String eksp_weight;
	private String eksp_time;
	public String getEksp_id() {
		return eksp_id;
	}
	public void setEksp_id(String eksp_id) {
		this.eksp_id = eksp_id;
	}
	public String getEksp_uid() {
		return eksp_uid;
	}
	public void setEksp_uid(String eksp_uid) {
		this.eksp_uid = eksp_uid;
	}
	public String getEksp_height() {
		return eksp_height;
	}
	public void setEksp_height(String eksp_height) {
		this.eksp_height = eksp_height;
	}
	public String getEksp_weight() {
		return eksp_weight;
	}
	public void setEksp_weight(String eksp_weight) {
		this.eksp_weight = eksp_weight;
	}
	public String getEksp_time() {
		return eksp_time;
	}
	public void setEksp_time(String eksp_time) {
		this.eksp_time = eksp_time;
	}
	@Override
	public String toString() {
		return "BMI_Entity [eksp_id=" + eksp_id + ", eksp_uid=" + eksp_uid
				+ ", eksp_height=" + eksp_height + ", eksp_weight="
				+ eksp_weight + ", eksp_time=" + eksp_time + "]";
	}
	
	

}
