/*
 * A blood-lipid self-test record: four readings, each with its unit text, and the time of the
 * test. Every value is stored as a String, exactly as set.
 */
package com.torleren.eksp.entity;

/**
 * 一次血脂自测：总胆固醇、高/低密度脂蛋白、甘油三酯及其单位
 */
public class BloodLipid {
	/**
	 * Each reading is kept as text, separately from its unit, with no parsing or conversion.
	 */
	private String tc;
	private String tc_unit;
	private String hdl;
	private String hdl_unit;
	private String ldl;
	private String ldl_unit;
	private String tg;
	private String tg_unit;
	/**
	 * The test time is kept as an unparsed string.
	 */
	private String time;

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getTc_unit() {
		return tc_unit;
	}

	public void setTc_unit(String tc_unit) {
		this.tc_unit = tc_unit;
	}

	public String getHdl() {
		return hdl;
	}

	public void setHdl(String hdl) {
		this.hdl = hdl;
	}

	public String getHdl_unit() {
		return hdl_unit;
	}

	public void setHdl_unit(String hdl_unit) {
		this.hdl_unit = hdl_unit;
	}

	public String getLdl() {
		return ldl;
	}

	public void setLdl(String ldl) {
		this.ldl = ldl;
	}

	public String getLdl_unit() {
		return ldl_unit;
	}

	public void setLdl_unit(String ldl_unit) {
		this.ldl_unit = ldl_unit;
	}

	public String getTg() {
		return tg;
	}

	public void setTg(String tg) {
		this.tg = tg;
	}

	public String getTg_unit() {
		return tg_unit;
	}

	public void setTg_unit(String tg_unit) {
		this.tg_unit = tg_unit;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
