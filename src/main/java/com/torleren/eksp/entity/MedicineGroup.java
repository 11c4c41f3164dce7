/*
 * Named group of plan items; the name is fixed at construction and the list is set separately.
 */
package com.torleren.eksp.entity;

import java.util.List;

/**
 * 同一创建时间的一组服药方案
 */
public class MedicineGroup {
	private String name;
	/**
	 * Null until setMedicines is called; the list is stored as passed, not copied.
	 */
	private List<MedicinesInfo_Entity> medicines;

	public MedicineGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<MedicinesInfo_Entity> getMedicines() {
		return medicines;
	}

	public void setMedicines(List<MedicinesInfo_Entity> medicines) {
		this.medicines = medicines;
	}
}
