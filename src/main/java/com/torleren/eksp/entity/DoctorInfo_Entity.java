/*
 * Doctor record read from the reply with getters only, except isGz, which callers may update in
 * place; equality and hashing follow id.
 */
package com.torleren.eksp.entity;

import java.util.Objects;

/**
 * 我的医生，Gson 从 CheckDocByLogin 的 info 读出（键 id、trueName、doctorTitle、hospitalName、deptName、isGz）。
 * 列表以 getTrueName 等读取，对话页以 getName、getPosition、getHospital 读取同样的字段
 */
public class DoctorInfo_Entity {
	private String id;
	private String trueName;
	private String doctorTitle;
	private String hospitalName;
	private String deptName;
	private String isGz;

	public String getId() {
		return id;
	}

	public String getTrueName() {
		return trueName;
	}

	public String getDoctorTitle() {
		return doctorTitle;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getIsGz() {
		return isGz;
	}

	/**
	 * The only setter, so a list can change this flag on the object it already holds without
	 * reloading the doctor.
	 */
	public void setIsGz(String isGz) {
		this.isGz = isGz;
	}

	/**
	 * Equal whenever the ids match, even if other fields differ; a null id equals another null id.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DoctorInfo_Entity)) {
			return false;
		}
		DoctorInfo_Entity other = (DoctorInfo_Entity) o;
		return Objects.equals(id, other.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	/**
	 * These aliases read the same fields as the getters above, so the two sets of readers always
	 * agree.
	 */
	public String getName() {
		return trueName;
	}

	public String getPosition() {
		return doctorTitle;
	}

	public String getHospital() {
		return hospitalName;
	}
}
