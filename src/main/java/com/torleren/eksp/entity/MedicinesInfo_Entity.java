/*
 * Serializable record shared by the medicine list and the plan, with every field a string and a
 * setter for most of them. BoxCommands.planCommand reads position and eksp_time from it to build
 * the plan frame sent to the pill box. No equals is defined, so two copies are distinct unless
 * they are the same object.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

/**
 * 药品，或服药方案的一项（药名、服药时间、剂量、药仓位置 position、方案 uuid）
 */
@SuppressWarnings("serial")
public class MedicinesInfo_Entity implements Serializable {
	private String id;
	/**
	 * eksp_mid can be set, but this class has no getter for it.
	 */
	private String eksp_mid;
	private String eksp_name_zh;
	private String eksp_name_firshletter;
	private String eksp_pinyin;
	private String eksp_en;
	/**
	 * Format planCommand expects: times joined by " / ", each written "hour:minute". "8:00 /
	 * 20:30" splits into two times, giving count 2 and bytes 8, 0, 20, 30. A missing colon or a
	 * non-number throws when the frame is built.
	 */
	private String eksp_time;
	private String sortLetters;
	private String dose;
	private String unit;
	private String create_time;
	private String time;
	/**
	 * Decimal text that planCommand parses and casts to a byte, so "3" becomes 3 in the frame;
	 * text that does not parse as an int makes frame building throw.
	 */
	private String position;
	private String uuid;
	private String uid;
	private String isdelete;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEksp_mid(String eksp_mid) {
		this.eksp_mid = eksp_mid;
	}

	public String getEksp_name_zh() {
		return eksp_name_zh;
	}

	public void setEksp_name_zh(String eksp_name_zh) {
		this.eksp_name_zh = eksp_name_zh;
	}

	public String getEksp_name_firshletter() {
		return eksp_name_firshletter;
	}

	public void setEksp_name_firshletter(String eksp_name_firshletter) {
		this.eksp_name_firshletter = eksp_name_firshletter;
	}

	public String getEksp_pinyin() {
		return eksp_pinyin;
	}

	public void setEksp_pinyin(String eksp_pinyin) {
		this.eksp_pinyin = eksp_pinyin;
	}

	public String getEksp_en() {
		return eksp_en;
	}

	public void setEksp_en(String eksp_en) {
		this.eksp_en = eksp_en;
	}

	public String getEksp_time() {
		return eksp_time;
	}

	public void setEksp_time(String eksp_time) {
		this.eksp_time = eksp_time;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getDose() {
		return dose;
	}

	public void setDose(String dose) {
		this.dose = dose;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(String isdelete) {
		this.isdelete = isdelete;
	}
}
