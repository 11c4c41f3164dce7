/*
 * Doctor record with getters for every field and one setter, for isgz. Gson fills the fields by
 * reflection, so each field name must match its JSON key, and equality rests on id only.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 医生，Gson 从 DoctorUserSelect 的 info 读出；isgz 为 "1" 已关注；同 id 即同一医生
 */
@SuppressWarnings("serial")
public class Doctor_entity implements Serializable {
	private String id;
	private String headimg;
	private String truename;
	private String sex;
	private String doctortitle;
	private String deptname;
	private String hospitalname;
	private String remarks;
	private String isgz;
	private String ordernumber;

	public String getId() {
		return id;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getTruename() {
		return truename;
	}

	public String getSex() {
		return sex;
	}

	public String getDoctortitle() {
		return doctortitle;
	}

	public String getDeptname() {
		return deptname;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getIsgz() {
		return isgz;
	}

	/**
	 * Lets a screen set the flag on the held object, for example to "1", without fetching the
	 * doctor again; equality is untouched because it uses id.
	 */
	public void setIsgz(String isgz) {
		this.isgz = isgz;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	/**
	 * Ignores every field but id, so a refreshed copy with a new ordernumber still counts as the
	 * same doctor.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Doctor_entity)) {
			return false;
		}
		Doctor_entity other = (Doctor_entity) o;
		return Objects.equals(id, other.id);
	}

	/**
	 * Built from id alone to match equals, so hash-based sets drop a doctor repeated across pages.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
