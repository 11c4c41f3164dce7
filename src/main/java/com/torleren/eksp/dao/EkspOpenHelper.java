/*
 * Creates the app's local record tables when its SQLite database is first built. onCreate runs
 * eleven CREATE TABLE statements, each built as a string by its own private method, and onUpgrade
 * leaves existing databases untouched. Apart from the integer key, every column is TEXT, so
 * numbers, flags and times are stored as strings. The medicine, region and warning tables read by
 * MedicineDao are not among these; they come from the bundled database copied by
 * DatabaseFileHelper.
 */
package com.torleren.eksp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torleren.eksp.utils.LogUtil;

/**
 * 创建本地数据表的sqlite辅助类
 */
public class EkspOpenHelper extends SQLiteOpenHelper{

	LogUtil logger= LogUtil.getInstance();

	/**
	 * 构造方法
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public EkspOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper calls onCreate only when the database has no version yet, and onUpgrade
		// when this version is higher. Because onUpgrade is empty, tables added to onCreate appear
		// only in newly created databases.
		super(context, name, factory, version);
	}

	/**
	 * 当数据库被创建时，该方法被执行
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建表
		// 1.血脂
		db.execSQL(getBloodLipidTableSql());
		// 2.BMI
		db.execSQL(getBmiTableSql());
		// 3.eGRF
		db.execSQL(getEgrfTableSql());
		// 4.hdanger
		db.execSQL(getHdangerTableSql());
		// 5.Icvd
		db.execSQL(getIcvdTableSql());
		// 6.药物管理
		db.execSQL(getManageTableSql());
		// 7.服药计划
		db.execSQL(getMedicinesPlanTableSql());
		// 8.服药计划同步
		db.execSQL(getMedicinesPlanSyncTableSql());
		// 9. 添加一个eksp_record表记录病人服药情况
		db.execSQL(getRecordTableSql());
		// 10.salttool
		db.execSQL(getSaltTableSql());
		// 11. 添加一个电子商城的表
		db.execSQL(getShoppingTableSql());

	}

	/**
	 * 升级数据库时不做任何处理
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * 购物车的表
	 * @return
	 */
	private String getShoppingTableSql()
	{
		// 购物车的表
		StringBuffer shoppingSb = new StringBuffer();
		// IF NOT EXISTS makes the statement do nothing when the table is already present, so an
		// existing table keeps its rows.
		shoppingSb.append("CREATE TABLE IF NOT EXISTS  eksp_shopping ( ");
		// An INTEGER PRIMARY KEY _id aliases SQLite's rowid, and AUTOINCREMENT keeps the ids of
		// deleted rows from being handed out again.
		shoppingSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		shoppingSb.append("uid TEXT, ");
		shoppingSb.append("title TEXT, ");
		shoppingSb.append("headImg TEXT, ");
		shoppingSb.append("pid TEXT, ");
		// Price and quantity are stored as text, so sorting or summing them in SQL compares
		// strings unless they are cast.
		shoppingSb.append("price TEXT, ");
		shoppingSb.append("sum TEXT");
		// The trailing semicolon ends the single statement; execSQL runs one statement per call.
		shoppingSb.append(" ); ");
		return shoppingSb.toString();
	}
	
	
	/**
	 * 血脂
	 * @return
	 */
	private String getBloodLipidTableSql()
	{
		// 血脂
		StringBuffer bloodLipidSb = new StringBuffer();
		bloodLipidSb.append("CREATE TABLE IF NOT EXISTS  eksp_bloodlipid ( ");
		bloodLipidSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
		bloodLipidSb.append("uid TEXT, ");
		bloodLipidSb.append("tc TEXT, ");
		// Each of the four lipid values is followed by its own unit column, stored as a separate
		// text value.
		bloodLipidSb.append("tc_unit TEXT, ");
		bloodLipidSb.append("hdl TEXT, ");
		bloodLipidSb.append("hdl_unit TEXT, ");
		bloodLipidSb.append("ldl TEXT, ");
		bloodLipidSb.append("ldl_unit TEXT, ");
		bloodLipidSb.append("tg TEXT, ");
		bloodLipidSb.append("tg_unit TEXT, ");
		bloodLipidSb.append("time TEXT, ");
		// isupload appears in most of these tables as a text flag with no default, so rows
		// inserted without it hold NULL.
		bloodLipidSb.append("isupload TEXT");
		bloodLipidSb.append(" ); ");
		return bloodLipidSb.toString();
	}
	/**
	 * bmi的建表sql语句
	 * @return
	 */
	private String getBmiTableSql(){
		StringBuffer bmiSb=new StringBuffer();
		bmiSb.append("CREATE TABLE IF NOT EXISTS eksp_bmi ( ");
		// Unlike the other tables, the key here is eksp_id and three columns carry an eksp_
		// prefix, so code reading this table cannot reuse another table's column names.
		bmiSb.append("eksp_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		bmiSb.append("eksp_uid TEXT, ");
		bmiSb.append("eksp_height TEXT, ");
		bmiSb.append("eksp_weight TEXT, ");
		bmiSb.append("time TEXT, ");
		bmiSb.append("isupload TEXT ");
		bmiSb.append(" ); ");
		return bmiSb.toString();
	}
	/**
	 * egrf的建表sql语句
	 * @return
	 */
	private String getEgrfTableSql()
	{
		// eGRF
		StringBuffer egrfSb = new StringBuffer();
		egrfSb.append("CREATE TABLE IF NOT EXISTS eksp_egrftool ( ");
		egrfSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		egrfSb.append("uid TEXT, ");
		egrfSb.append("result TEXT, ");
		egrfSb.append("time TEXT, ");
		egrfSb.append("age text, ");
		egrfSb.append("sex text, ");
		egrfSb.append("xjg text, ");
		egrfSb.append("xjgdw text, ");
		egrfSb.append("isupload TEXT ");
		egrfSb.append(");");
		return egrfSb.toString();
	}
	/**
	 * hdanger的建表sql语句
	 * @return
	 */
	private String getHdangerTableSql()
	{
		// hdanger
		StringBuffer hdangerSb = new StringBuffer();
		hdangerSb.append("CREATE TABLE IF NOT EXISTS eksp_hdangertool ( ");
		hdangerSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		hdangerSb.append("uid TEXT, ");
		hdangerSb.append("result TEXT, ");
		hdangerSb.append("time TEXT, ");
		hdangerSb.append("tz TEXT, ");
		hdangerSb.append("ssy TEXT, ");
		hdangerSb.append("szy TEXT, ");
		hdangerSb.append("isupload TEXT ");
		hdangerSb.append("); ");
		return hdangerSb.toString();
	}
	/**
	 * icvd的建表sql语句
	 * @return
	 */
	private String getIcvdTableSql()
	{
		// icvd
		StringBuffer icvdSb = new StringBuffer();
		icvdSb.append("CREATE TABLE IF NOT EXISTS eksp_icvd ( ");
		icvdSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		icvdSb.append("uid TEXT, ");
		icvdSb.append("result TEXT, ");
		icvdSb.append("time TEXT, ");
		icvdSb.append("tz TEXT, ");
		icvdSb.append("ssy TEXT, ");
		icvdSb.append("szy TEXT, ");
		// eksp_icvd has the same columns as eksp_hdangertool and adds xt and xtdw after szy.
		icvdSb.append("xt TEXT, ");
		icvdSb.append("xtdw TEXT, ");
		icvdSb.append("isupload TEXT ");
		icvdSb.append("); ");
		return icvdSb.toString();
	}
	
	/**
	 * 药物管理的建表语句
	 * @return
	 */
	private String getManageTableSql() {
		StringBuffer manageSb = new StringBuffer();
		manageSb.append("CREATE TABLE IF NOT EXISTS eksp_manage ( ");
		manageSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		manageSb.append("pid TEXT, ");
		manageSb.append("mid TEXT, ");
		manageSb.append("name TEXT, ");
		manageSb.append("scrq TEXT, ");
		manageSb.append("yxrq TEXT, ");
		manageSb.append("scch TEXT, ");
		manageSb.append("txsz TEXT, ");
		manageSb.append("createtime text,");
		manageSb.append("lb TEXT, ");
		manageSb.append("isdelete TEXT, ");
		// Unlike the isupload columns elsewhere, this flag is named upload and defaults to 0,
		// which SQLite stores as the text 0 in a TEXT column.
		manageSb.append("upload TEXT DEFAULT 0");
		manageSb.append("); ");
		return manageSb.toString();
	}

	/**
	 * 服药计划的建表语句
	 * @return
	 */
	private String getMedicinesPlanTableSql() {
		StringBuffer planSb = new StringBuffer();
		planSb.append("CREATE TABLE IF NOT EXISTS eksp_medicinesplan ( ");
		planSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		planSb.append("pid TEXT, ");// 绑定的病人id
		planSb.append("eksp_mid TEXT, ");// 药物id
		planSb.append("eksp_name_zh TEXT, ");// 药物的名字
		planSb.append("eksp_name_firshletter TEXT, ");// 药物的名字首字母
		planSb.append("eksp_pinyin TEXT, ");
		planSb.append("eksp_en TEXT, ");
		planSb.append("eksp_time TEXT, ");
		planSb.append("eksp_sortletters TEXT, ");
		planSb.append("eksp_dose TEXT, ");
		planSb.append("eksp_unit TEXT, ");
		planSb.append("isdelete TEXT, ");
		planSb.append("isupload TEXT, ");
		planSb.append("create_time TEXT, ");
		planSb.append("time TEXT ");
		planSb.append("); ");
		return planSb.toString();
	}
	/**
	 * 服药计划同步的建表语句
	 * @return
	 */
	private String getMedicinesPlanSyncTableSql() {
		StringBuffer planSyncSb = new StringBuffer();
		// Has the same columns as eksp_medicinesplan, in the same order, plus position and uuid at
		// the end.
		planSyncSb.append("CREATE TABLE IF NOT EXISTS eksp_medicinesplansync ( ");
		planSyncSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		planSyncSb.append("pid TEXT, ");// 绑定的病人id
		planSyncSb.append("eksp_mid TEXT, ");// 药物id
		planSyncSb.append("eksp_name_zh TEXT, ");// 名字
		planSyncSb.append("eksp_name_firshletter TEXT, ");// 药物的名字首字母
		planSyncSb.append("eksp_pinyin TEXT, ");
		planSyncSb.append("eksp_en TEXT, ");
		planSyncSb.append("eksp_time TEXT, ");
		planSyncSb.append("eksp_sortletters TEXT, ");
		planSyncSb.append("eksp_dose TEXT, ");//药物剂量
		planSyncSb.append("eksp_unit TEXT, ");//药物单位
		planSyncSb.append("isdelete TEXT, ");///是否删除
		planSyncSb.append("isupload TEXT, ");///是否上传
		planSyncSb.append("create_time TEXT, ");//创建时间
		planSyncSb.append("time TEXT, ");
		planSyncSb.append("position TEXT, ");
		planSyncSb.append("uuid TEXT ");// uuid
		planSyncSb.append("); ");
		return planSyncSb.toString();
	}

	/**
	 * 药物服用的建表语句
	 * @return
	 */
	private String getRecordTableSql() {
		StringBuffer recordSb=new StringBuffer();
		recordSb.append("CREATE TABLE IF NOT EXISTS eksp_record( ");
		recordSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		recordSb.append("pid TEXT, ");//病人id
		// No foreign key is declared, so SQLite does not check that this id names an existing plan
		// row.
		recordSb.append("medplanid TEXT, ");//对应的服药计划id
        recordSb.append("med_name TEXT, ");//药物名字
        recordSb.append("med_time TEXT, ");//服药时间
        recordSb.append("med_isdose TEXT, ");//是否服药
        recordSb.append("med_position TEXT, ");
        recordSb.append("isupload TEXT ");//是否上传
        recordSb.append(");");
		return recordSb.toString();
	}

	/**
	 * saltTool的建表sql语句
	 * @return
	 */
	private String getSaltTableSql()
	{
		StringBuffer salSb = new StringBuffer();
		// Besides the key and uid, this table holds only a result, its time and an upload flag.
		salSb.append("CREATE TABLE IF NOT EXISTS eksp_salttool ( ");
		salSb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		salSb.append("uid TEXT, ");
		salSb.append("result TEXT, ");
		salSb.append("time TEXT, ");
		salSb.append("isupload TEXT ");
		salSb.append("); ");
		return salSb.toString();
	}
}
