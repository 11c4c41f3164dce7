/*
 * Mutable mac and name pair for the bound pill box; mac is stored as given, with no format check.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

/**
 * 绑定的药盒：MAC 地址和名称
 */
@SuppressWarnings("serial")
public class MedBoxInfo_Entity implements Serializable {
	private String mac;
	private String name;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
