/*
 * Delivery address whose fields Gson fills. Most fields have setters for editing, but id, jiedao
 * and isdefault can only be read, so an edited copy keeps the values it was loaded with.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

/**
 * 收货地址，Gson 从 shop_user_addr_list 的 info 读出；isdefault 为 "1" 默认地址
 */
@SuppressWarnings("serial")
public class Order_Address_Entity implements Serializable {
	/**
	 * Getter only, so an address built locally keeps a null id.
	 */
	private String id;
	private String contractperson;
	private String tel;
	private String province;
	private String city;
	private String area;
	/**
	 * Getter only; an edited address keeps the street value from the reply.
	 */
	private String jiedao;
	private String addrdetail;
	/**
	 * Compare as text: "1".equals(getIsdefault()) is null-safe, whereas getIsdefault().equals("1")
	 * throws when the key was absent.
	 */
	private String isdefault;

	public String getId() {
		return id;
	}

	public String getContractperson() {
		return contractperson;
	}

	public void setContractperson(String contractperson) {
		this.contractperson = contractperson;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getJiedao() {
		return jiedao;
	}

	public String getAddrdetail() {
		return addrdetail;
	}

	public void setAddrdetail(String addrdetail) {
		this.addrdetail = addrdetail;
	}

	public String getIsdefault() {
		return isdefault;
	}
}
