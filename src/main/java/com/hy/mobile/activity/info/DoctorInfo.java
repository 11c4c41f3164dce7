/*
 * Holds one doctor's code, readable only through its single getter.
 */
package com.hy.mobile.activity.info;

/**
 * 医生信息（Doctor2Adapter 的一行）
 */
public class DoctorInfo {
	private String doctorcode;

	public String getDoctorcode() {
		return doctorcode;
	}
}
