/*
 * Reads reference data from the bundled SQLite database: medicines sorted by pinyin, provinces,
 * the cities of a province, the towns of a city and drug warnings of a given type. The constructor
 * opens the database through DatabaseFileHelper, copying it on first use, and keeps the handle for
 * every query. Each query method runs one rawQuery, walks the cursor into a new list of entity
 * objects, then closes the cursor; nothing is written.
 */
package com.torleren.eksp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torleren.eksp.dropdownmenu.DropdownItem;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.Medicines_Warn_Entity;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MedicineDao {

	LogUtil logger = LogUtil.getInstance();
	private DatabaseFileHelper dbHelper;
	private SQLiteDatabase database;
	public MedicineDao(Context context) {
		super();
		this.dbHelper = new DatabaseFileHelper(context);
		// 打开数据库
		this.dbHelper.openDatabase();
		// This is null when the copy or open failed, and then each query below throws on rawQuery.
		this.database = this.dbHelper.getDatabase();	
	}
	/**
	 * 得到全部的药品，按拼音排序
	 * @return 药品列表
	 */
	public List<MedicinesInfo_Entity> getAllMedicines()
	{
		StringBuffer sqlSb = new StringBuffer();
		// ORDER BY uses SQLite's default binary comparison, so uppercase pinyin sorts before
		// lowercase, and NULL values come first.
		sqlSb.append("select _id,eksp_mid,eksp_name_zh,eksp_name_firshletter,eksp_pinyin,eksp_en from eksp_medicines ORDER BY eksp_pinyin;");
		Cursor cursor = database.rawQuery(sqlSb.toString(), null);
		List<MedicinesInfo_Entity> medicines = new ArrayList<MedicinesInfo_Entity>();
		// On an empty result isAfterLast is already true, so the loop never runs and an empty list
		// is returned.
		cursor.moveToFirst();
		// Reading stops at the first row whose second selected column, eksp_mid, is NULL; that row
		// and every row after it are left out.
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();
			// Columns are looked up by name, so their order in the select does not matter here,
			// although the loop check above uses position 1.
			medicine.setId(cursor.getString(cursor.getColumnIndex("_id")));
			medicine.setEksp_mid(cursor.getString(cursor.getColumnIndex("eksp_mid")));
			medicine.setEksp_name_zh(cursor.getString(cursor.getColumnIndex("eksp_name_zh")));
			medicine.setEksp_name_firshletter(cursor.getString(cursor.getColumnIndex("eksp_name_firshletter")));
			medicine.setEksp_pinyin(cursor.getString(cursor.getColumnIndex("eksp_pinyin")));
			medicine.setEksp_en(cursor.getString(cursor.getColumnIndex("eksp_en")));
			medicines.add(medicine);
			cursor.moveToNext();
		}
		cursor.close();
		return medicines;
	}
	/**
	 * 根据省的code值，得到市，首项为"不限城市"；pid为null时返回空列表
	 * @param pid
	 * @return
	 */
	public ArrayList<DropdownItem> getCitiesWithAll(String pid)
	{
		ArrayList<DropdownItem> list=new ArrayList<DropdownItem>();
		// A null pid returns an empty list without even the catch-all entry. Otherwise that entry
		// comes first, and only its name is set; code and parent code are never set here.
		if(pid!=null)
		{
			DropdownItem anyCity=new DropdownItem();
			anyCity.setName("不限城市");
			list.add(anyCity);
			StringBuffer sqlSb = new StringBuffer();
			sqlSb.append("select * from eksp_city");
			sqlSb.append(" where");
			sqlSb.append(" provinceCode=?");
			Cursor cursor = database.rawQuery(sqlSb.toString(), new String[]{pid});
			cursor.moveToFirst();
			// With select *, the column checked is the table's second column, whatever it is; a
			// NULL there ends the list early.
			while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
				DropdownItem city=new DropdownItem();
				city.setParentCode(cursor.getString(cursor.getColumnIndex("provinceCode")));
				city.setName(cursor.getString(cursor.getColumnIndex("name")));
				city.setCode(cursor.getString(cursor.getColumnIndex("code")));
				list.add(city);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 得到全部的省份，首项为"不限省份"
	 * @return
	 */
	public ArrayList<DropdownItem> getProvincesWithAll()
	{
		ArrayList<DropdownItem> list=new ArrayList<DropdownItem>();
		DropdownItem anyProvince=new DropdownItem();
		// Only the name is set on this first entry; its code stays whatever DropdownItem starts
		// with.
		anyProvince.setName("不限省份");
		list.add(anyProvince);
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("select * from eksp_province");
		Cursor cursor = database.rawQuery(sqlSb.toString(), null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			DropdownItem dropdownItem=new DropdownItem();
			dropdownItem.setName(cursor.getString(cursor.getColumnIndex("name")));
			dropdownItem.setCode(cursor.getString(cursor.getColumnIndex("code")));
			list.add(dropdownItem);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 得到全部的省份
	 * @return
	 */
	public ArrayList<DropdownItem> getProvinces()
	{
		// Runs the same query as getProvincesWithAll, without the leading catch-all entry.
		ArrayList<DropdownItem> list=new ArrayList<DropdownItem>();
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("select * from eksp_province");
		Cursor cursor = database.rawQuery(sqlSb.toString(), null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			DropdownItem dropdownItem=new DropdownItem();
			dropdownItem.setName(cursor.getString(cursor.getColumnIndex("name")));
			dropdownItem.setCode(cursor.getString(cursor.getColumnIndex("code")));
			list.add(dropdownItem);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据省的code值，得到市
	 * @param pid
	 * @return
	 */
	public ArrayList<DropdownItem> getCities(String pid)
	{
		ArrayList<DropdownItem> list=new ArrayList<DropdownItem>();
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("select * from eksp_city");
		sqlSb.append(" where");
		sqlSb.append(" provinceCode=?");
		// String.valueOf turns a null pid into the text null, so the query matches only rows whose
		// provinceCode is that text, unlike getCitiesWithAll, which returns early.
		Cursor cursor = database.rawQuery(sqlSb.toString(), new String[]{String.valueOf(pid)});
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			DropdownItem city=new DropdownItem();
			city.setParentCode(cursor.getString(cursor.getColumnIndex("provinceCode")));
			city.setName(cursor.getString(cursor.getColumnIndex("name")));
			city.setCode(cursor.getString(cursor.getColumnIndex("code")));
			list.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据市的code值，得到镇
	 * @param cid
	 * @return
	 */
	public ArrayList<DropdownItem> getTowns(String cid)
	{
		ArrayList<DropdownItem> list=new ArrayList<DropdownItem>();
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("select * from eksp_town");
		sqlSb.append(" where");
		sqlSb.append(" citycode=?");
		// Nulls are handled as in getCities: a null cid is sent as the text null.
		Cursor cursor = database.rawQuery(sqlSb.toString(), new String[]{String.valueOf(cid)});
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			DropdownItem town=new DropdownItem();
			town.setParentCode(cursor.getString(cursor.getColumnIndex("citycode")));
			town.setName(cursor.getString(cursor.getColumnIndex("name")));
			town.setCode(cursor.getString(cursor.getColumnIndex("code")));
			list.add(town);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 根据类型得到药物警示信息
	 * @param type
	 * @return
	 */
	public List<Medicines_Warn_Entity> getMedicineWarnings(String type)
	{
		StringBuffer sqlSb = new StringBuffer();
		sqlSb.append("select * from eksp_drugswarn");
		sqlSb.append(" where");
		sqlSb.append(" type=?");
		sqlSb.append(";");
		// Logs the SQL with its ? placeholder, not the bound type value.
		logger.log(sqlSb.toString());
		Cursor cursor = database.rawQuery(sqlSb.toString(), new String[]{String.valueOf(type)});
		List<Medicines_Warn_Entity> warnings = new ArrayList<Medicines_Warn_Entity>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			Medicines_Warn_Entity warning = new Medicines_Warn_Entity();
			// This table's key column is id, not _id as in eksp_medicines.
			warning.setId(cursor.getString(cursor.getColumnIndex("id")));
			warning.setName(cursor.getString(cursor.getColumnIndex("name")));
			warning.setFirstletter(cursor.getString(cursor.getColumnIndex("firstletter")));
			warning.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
			warning.setTaboo(cursor.getString(cursor.getColumnIndex("taboo")));
			warning.setType(cursor.getString(cursor.getColumnIndex("type")));
			warnings.add(warning);
			cursor.moveToNext();
		}
		cursor.close();
		return warnings;
	}

	

}
