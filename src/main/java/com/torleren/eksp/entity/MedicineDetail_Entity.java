/*
 * Medicine in the home kit, held as settable fields. equals compares id plus six content fields
 * and leaves out uid, isdelete, timestamps and sortLetters, so only edits to those seven values
 * make two copies unequal.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 家庭药箱中的药品；id 为数据库 _id，未入库时为 null（由 SQLite 分配）。
 * 药品内容相同即相等（查看详情后据此判断是否修改）
 */
@SuppressWarnings("serial")
public class MedicineDetail_Entity implements Serializable {
	/**
	 * Integer rather than int so that a row not yet inserted can carry null; compare values with
	 * equals, not ==, since boxed values outside -128..127 may be distinct objects.
	 */
	private Integer id;
	private String uid;
	private String medicineName;
	private String productTime;
	private String validateTime;
	private String manufacturer;
	private String remindDay;
	private String dragCategory;
	/**
	 * isdelete and timestamps are not part of equals, so marking a row deleted or touching its
	 * timestamp does not count as an edit.
	 */
	private String isdelete;
	private String timestamps;
	/**
	 * sortLetters is left out of equals and hashCode, so regrouping the list never changes
	 * identity.
	 */
	private String sortLetters;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getProductTime() {
		return productTime;
	}

	public void setProductTime(String productTime) {
		this.productTime = productTime;
	}

	public String getValidateTime() {
		return validateTime;
	}

	public void setValidateTime(String validateTime) {
		this.validateTime = validateTime;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getRemindDay() {
		return remindDay;
	}

	public void setRemindDay(String remindDay) {
		this.remindDay = remindDay;
	}

	public String getDragCategory() {
		return dragCategory;
	}

	public void setDragCategory(String dragCategory) {
		this.dragCategory = dragCategory;
	}

	public String getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(String isdelete) {
		this.isdelete = isdelete;
	}

	public String getTimestamps() {
		return timestamps;
	}

	public void setTimestamps(String timestamps) {
		this.timestamps = timestamps;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Example: both copies have id 5 and remindDay "30". Setting the edited copy's remindDay to
	 * "7" makes equals false, while changing only uid leaves it true. Null fields match null
	 * fields through Objects.equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MedicineDetail_Entity)) {
			return false;
		}
		MedicineDetail_Entity other = (MedicineDetail_Entity) o;
		return Objects.equals(id, other.id)
				&& Objects.equals(medicineName, other.medicineName)
				&& Objects.equals(productTime, other.productTime)
				&& Objects.equals(validateTime, other.validateTime)
				&& Objects.equals(manufacturer, other.manufacturer)
				&& Objects.equals(remindDay, other.remindDay)
				&& Objects.equals(dragCategory, other.dragCategory);
	}

	/**
	 * Hashes the same seven fields as equals; changing any of them while the object is in a
	 * HashSet or is a HashMap key makes lookups miss it.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id, medicineName, productTime, validateTime, manufacturer, remindDay, dragCategory);
	}
}
