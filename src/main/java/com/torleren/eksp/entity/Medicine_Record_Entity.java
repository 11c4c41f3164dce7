/*
 * Pill-taking record with settable string fields; id can be written but not read here.
 */
package com.torleren.eksp.entity;

/**
 * 服药记录：med_time 为毫秒时间戳文本，med_isdose 为 1 已服 / 0 未服，uuid 为所属方案
 */
public class Medicine_Record_Entity {
	/**
	 * Has a setter but no getter in this class.
	 */
	private String id;
	private String pid;
	private String med_name;
	/**
	 * Text rather than a number: as strings "999" sorts after "1000", so parse to long before
	 * ordering or date math.
	 */
	private String med_time;
	/**
	 * Compare as text, for example "1".equals(getMed_isdose()), since the value is a string and
	 * not a boolean.
	 */
	private String med_isdose;
	private String med_position;
	private String uuid;

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMed_name() {
		return med_name;
	}

	public void setMed_name(String med_name) {
		this.med_name = med_name;
	}

	public String getMed_time() {
		return med_time;
	}

	public void setMed_time(String med_time) {
		this.med_time = med_time;
	}

	public String getMed_isdose() {
		return med_isdose;
	}

	public void setMed_isdose(String med_isdose) {
		this.med_isdose = med_isdose;
	}

	public String getMed_position() {
		return med_position;
	}

	public void setMed_position(String med_position) {
		this.med_position = med_position;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
