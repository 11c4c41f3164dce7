/*
 * Logged-in user profile whose fields Gson fills by name. Profile fields have setters for editing,
 * while id, macaddress, medicine and password can only be read, and remarks can only be written.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

/**
 * 登录的用户，Gson 从接口的 info 读出，字段名即 JSON 的键；以 Share 保存
 */
@SuppressWarnings("serial")
public class UserInfo implements Serializable {
	/**
	 * Getter only, so the id comes from the reply and stays fixed for this object.
	 */
	private String id;
	/**
	 * Getter only; the MAC text is kept as received, with no check or reformatting here.
	 */
	private String macaddress;
	private String medicine;
	private String nickname;
	private String headimg;
	private String truename;
	private String sex;
	private String birthday;
	private String phone;
	/**
	 * Getter only; editing the profile cannot change it through this class.
	 */
	private String password;
	private String email;
	private String detailaddress;
	/**
	 * Setter only; no getter in this class returns remarks.
	 */
	private String remarks;

	public String getId() {
		return id;
	}

	public String getMacaddress() {
		return macaddress;
	}

	public String getMedicine() {
		return medicine;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDetailaddress() {
		return detailaddress;
	}

	public void setDetailaddress(String detailaddress) {
		this.detailaddress = detailaddress;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
