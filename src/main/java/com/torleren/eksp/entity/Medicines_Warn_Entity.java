/*
 * Drug warning entry with settable string fields; type can only be set, and no equals is defined.
 */
package com.torleren.eksp.entity;

/**
 * 药物警示：药名、拼音（小写全拼）、首字母（大写）、禁忌，sortLetters 为列表的分组字母
 */
public class Medicines_Warn_Entity {
	private String id;
	private String name;
	private String firstletter;
	private String pinyin;
	private String taboo;
	/**
	 * No getter in this class reads type.
	 */
	private String type;
	/**
	 * Stored apart from firstletter, so each must be set on its own; setting one does not fill the
	 * other.
	 */
	private String sortLetters;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getTaboo() {
		return taboo;
	}

	public void setTaboo(String taboo) {
		this.taboo = taboo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
