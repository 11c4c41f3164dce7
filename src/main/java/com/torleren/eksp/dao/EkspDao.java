/*
 * Stores and reads a medication app's local SQLite data. It covers medicine stock entries in
 * eksp_manage, dosing plans in a single-period table and a multi-period sync table, per-dose
 * intake records, and self-test results for BMI, salt, blood lipids and the egrf, icvd and hdanger
 * tables. Every method shares one writable database handle, opened in the constructor through
 * EkspOpenHelper. Most tables carry an isupload or upload flag: single-row inserts usually set it
 * to 0, getUnuploaded* methods read a user's rows still at 0, and mark*Uploaded methods then set 1
 * on all of that user's rows. Plans are replaced by setting isdelete to 1 on a user's old rows
 * before a new batch goes in. Values spliced into raw SQL go through quote, while update calls
 * bind ? arguments.
 */
package com.torleren.eksp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torleren.eksp.config.OrderLabels;
import com.torleren.eksp.entity.BMI_Entity;
import com.torleren.eksp.entity.BloodLipid;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EkspDao {
    /**
     * Column names of the eksp_manage table, shared by insertMedicineDetail, updateMedicineDetail
     * and queryMedicineDetails so that the SQL text and the cursor lookups use the same spelling;
     * idColumn is also used to read _id from eksp_record cursors.
     */
    private String idColumn = "_id";
    private String nameColumn = "name";
    private String productTimeColumn = "scrq";
    private String validateTimeColumn = "yxrq";
    private String manufacturerColumn = "scch";
    private String remindDayColumn = "txsz";
    private String dragCategoryColumn = "lb";
    private String isDeleteColumn = "isdelete";
    /**
     * Shared logger; it receives caught exceptions and the generated bulk-insert SQL.
     */
    LogUtil logHelper = LogUtil.getInstance();
    /**
     * Kept so the open helper lives as long as the database handle it produced.
     */
    private EkspOpenHelper sqlHelper;
    /**
     * The single handle every method uses; it is opened once and never reassigned.
     */
    private SQLiteDatabase database;

    /**
     * 数据库初始化
     */
    public EkspDao(Context context) {
        // SQLiteOpenHelper compares OrderLabels.databaseVersion with the version stored in
        // eksp.db, and a higher value makes it run its upgrade path on the first open; the null
        // argument selects the default cursor factory.
        sqlHelper = new EkspOpenHelper(context, "eksp.db", null, OrderLabels.databaseVersion);
        // getWritableDatabase creates or upgrades the file on first use and throws SQLiteException
        // if it cannot be opened, so constructing this object can fail and can block on disk I/O.
        database = sqlHelper.getWritableDatabase();
    }

    // 转义为SQL字符串字面量，防止注入
    private static String quote(Object value) {
        // String.valueOf turns null into the text null, so a null argument is stored or matched as
        // that four-letter string rather than as SQL NULL. sqlEscapeString wraps the text in
        // single quotes and doubles any inner quote, so ab'c becomes 'ab''c' and reads as one
        // literal.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Returns the named dose records of one user whose med_time, in Unix seconds, falls on the
     * local calendar day given as yyyy-MM-dd. A date that does not parse, or any database error,
     * yields null rather than an empty list.
     */
    public List<Medicine_Record_Entity> getRecordsByDate(String date, String pid) {
        List<Medicine_Record_Entity> data;
        try {
            // The formatter is created per call because SimpleDateFormat is not thread-safe; it
            // parses in the device's default time zone, so the day starts at local midnight.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = simpleDateFormat.parse(date);
            // Milliseconds are divided down to seconds because med_time is compared as Unix
            // seconds. The window is [start, start + 86400): a start of 1000000 matches values
            // 1000000 through 1086399.
            long longtime = date1.getTime() / 1000;
            StringBuffer query = new StringBuffer();
            // In SQL, med_name != '' is not true for a NULL name, so this filter drops blank names
            // and NULL names alike.
            query.append("select " + idColumn + "," + "med_name," + "med_time," + "med_isdose," + "med_position" + " from eksp_record where med_time >= " + longtime + " and " + "med_time < " + (longtime + 60 * 60 * 24) +
                    " and pid = " + quote(pid) + " and med_name !=\'\'");
            Log.e("记录", query.toString());
            Cursor c = database.rawQuery(query.toString(), null);
            data = new ArrayList<Medicine_Record_Entity>();
            // On an empty cursor moveToFirst leaves it past the end, so the loop body never runs
            // and an empty list is returned.
            c.moveToFirst();
            // The loop ends at the first row whose second column, med_name here, is null. The
            // WHERE clause already excludes null names, so for this query the check never ends the
            // loop early.
            while (!c.isAfterLast() && (c.getString(1) != null)) {
                Medicine_Record_Entity medicine_record_entity = new Medicine_Record_Entity();
                // Columns are looked up by name, so the order of the select list matters only for
                // the index-1 check above.
                medicine_record_entity.setId(c.getString(c.getColumnIndex(idColumn)));
                medicine_record_entity.setMed_name(c.getString(c.getColumnIndex("med_name")));
                medicine_record_entity.setMed_time(c.getString(c.getColumnIndex("med_time")));
                medicine_record_entity.setMed_isdose(c.getString(c.getColumnIndex("med_isdose")));
                medicine_record_entity.setMed_position(c.getString(c.getColumnIndex("med_position")));

                data.add(medicine_record_entity);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            // Parse and SQLite failures both end up here; callers must treat null as a failure and
            // an empty list as a day without records.
            logHelper.error(e);
            return null;
        }
        return data;
    }

    /**
     * Counts one user's dosed rows (med_isdose = 1) for one local day that belong to one plan id
     * stored in medplanid. Entity objects are built only to take the list size. The result is 0
     * both when nothing matches and when anything fails.
     */
    public int countDosedRecordsByPlan(String date, String pid, String Uuid) {
        List<Medicine_Record_Entity> data;
        int count = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = simpleDateFormat.parse(date);
            long longtime = date1.getTime() / 1000;
            StringBuffer query = new StringBuffer();
            // The window is the same seconds range as in getRecordsByDate; here it is narrowed
            // further by med_isdose, pid and medplanid.
            query.append("select " + idColumn + "," + "med_name," + "med_time," + "med_isdose," + "med_position" + " from eksp_record where med_time >= " + longtime + " and " + "med_time < " + (longtime + 60 * 60 * 24) +
                    " AND med_isdose =1 and pid =" + quote(pid) + " and  med_name !=\'\' and medplanid=" + quote(Uuid));
            Log.e("记录", query.toString());
            Cursor c = database.rawQuery(query.toString(), null);
            data = new ArrayList<Medicine_Record_Entity>();
            c.moveToFirst();
            while (!c.isAfterLast() && (c.getString(1) != null)) {
                Medicine_Record_Entity medicine_record_entity = new Medicine_Record_Entity();
                medicine_record_entity.setId(c.getString(c.getColumnIndex(idColumn)));
                medicine_record_entity.setMed_name(c.getString(c.getColumnIndex("med_name")));
                medicine_record_entity.setMed_time(c.getString(c.getColumnIndex("med_time")));
                medicine_record_entity.setMed_isdose(c.getString(c.getColumnIndex("med_isdose")));
                medicine_record_entity.setMed_position(c.getString(c.getColumnIndex("med_position")));

                data.add(medicine_record_entity);
                c.moveToNext();
            }
            c.close();
            // Because the SQL excludes null names, the list size equals the number of rows the
            // query matched.
            count = data.size();
        } catch (Exception e) {
            logHelper.error(e);
            // A bad date string yields 0, the same as a day with no doses.
            return 0;
        }
        return count;
    }

    /**
     * Counts one user's dosed rows for one local day across all plans, using the same day window
     * as getRecordsByDate and returning 0 on no match or on failure.
     */
    public int countDosedRecords(String date, String pid) {
        List<Medicine_Record_Entity> data;
        int count = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = simpleDateFormat.parse(date);
            long longtime = date1.getTime() / 1000;
            StringBuffer query = new StringBuffer();
            // Unlike countDosedRecordsByPlan there is no medplanid filter, so doses from an
            // earlier plan that fall on the same day are counted too.
            query.append("select " + idColumn + "," + "med_name," + "med_time," + "med_isdose," + "med_position" + " from eksp_record where med_time >= " + longtime + " and " + "med_time < " + (longtime + 60 * 60 * 24) +
                    " AND med_isdose =1 and med_name !=\'\' and pid =" + quote(pid));
            Log.e("记录", query.toString());
            Cursor c = database.rawQuery(query.toString(), null);
            data = new ArrayList<Medicine_Record_Entity>();
            c.moveToFirst();
            while (!c.isAfterLast() && (c.getString(1) != null)) {
                Medicine_Record_Entity medicine_record_entity = new Medicine_Record_Entity();
                medicine_record_entity.setId(c.getString(c.getColumnIndex(idColumn)));
                medicine_record_entity.setMed_name(c.getString(c.getColumnIndex("med_name")));
                medicine_record_entity.setMed_time(c.getString(c.getColumnIndex("med_time")));
                medicine_record_entity.setMed_isdose(c.getString(c.getColumnIndex("med_isdose")));
                medicine_record_entity.setMed_position(c.getString(c.getColumnIndex("med_position")));

                data.add(medicine_record_entity);
                c.moveToNext();
            }
            c.close();
            count = data.size();
        } catch (Exception e) {
            logHelper.error(e);
            return 0;
        }
        return count;
    }

    /**
     * Counts rows with med_isdose = 0 for one user and local day. A row whose med_isdose is
     * neither 0 nor 1 is counted by neither this method nor countDosedRecords.
     */
    public int countUndosedRecords(String date, String pid) {
        List<Medicine_Record_Entity> data;
        int count = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = simpleDateFormat.parse(date);
            long longtime = date1.getTime() / 1000;
            StringBuffer query = new StringBuffer();
            // The bounds are the same day window and the same blank-name rule as in the dosed
            // count, so both counts cover the same set of rows.
            query.append("select " + idColumn + "," + "med_name," + "med_time," + "med_isdose," + "med_position" + " from eksp_record where med_time >= " + longtime + " and " + "med_time < " + (longtime + 60 * 60 * 24) +
                    " AND med_isdose =0 and med_name !=\'\' and pid =" + quote(pid));
            Log.e("记录", query.toString());
            Cursor c = database.rawQuery(query.toString(), null);
            data = new ArrayList<Medicine_Record_Entity>();
            c.moveToFirst();
            while (!c.isAfterLast() && (c.getString(1) != null)) {
                Medicine_Record_Entity medicine_record_entity = new Medicine_Record_Entity();
                medicine_record_entity.setId(c.getString(c.getColumnIndex(idColumn)));
                medicine_record_entity.setMed_name(c.getString(c.getColumnIndex("med_name")));
                medicine_record_entity.setMed_time(c.getString(c.getColumnIndex("med_time")));
                medicine_record_entity.setMed_isdose(c.getString(c.getColumnIndex("med_isdose")));
                medicine_record_entity.setMed_position(c.getString(c.getColumnIndex("med_position")));

                data.add(medicine_record_entity);
                c.moveToNext();
            }
            c.close();
            count = data.size();
        } catch (Exception e) {
            logHelper.error(e);
            return 0;
        }
        return count;
    }

    /**
     * Writes one dose record for user id. medplanid comes from the entity's uuid and links the
     * record to a plan in eksp_medicinesplansync. isupload starts at 0 so that
     * getUnuploadedRecords returns it. insert returns the new row id, or -1 on failure, narrowed
     * to int.
     */
    public Integer insertRecord(Medicine_Record_Entity medicineRecord, String id) {
        ContentValues cv = new ContentValues();
        cv.put("med_name", medicineRecord.getMed_name());
        // med_time is stored as the entity supplies it; the day queries and
        // countDaysReachingThreshold read it as Unix seconds.
        cv.put("med_time", medicineRecord.getMed_time());
        logHelper.debug(medicineRecord.getMed_time());
        cv.put("med_isdose", medicineRecord.getMed_isdose());
        cv.put("med_position", medicineRecord.getMed_position());
        cv.put("pid", id);
        cv.put("medplanid", medicineRecord.getUuid());
        cv.put("isupload", "0");
        return (int) database.insert("eksp_record", null, cv);

    }

    /*
     * 查询相同的用药记录，返回条数
     */
    public Integer hasRecord(Medicine_Record_Entity medicineRecord, String id) {
        // The match is exact on the med_time text, pid, med_position and medplanid, with blank
        // names excluded. The result is the number of matching rows, so 0 means none is stored and
        // more than 1 means duplicates already exist. SQLite errors are not caught and reach the
        // caller.
        Integer rs = 0;
        String med_time = medicineRecord.getMed_time();
        StringBuffer query = new StringBuffer();
        query.append("select * from eksp_record ")
                .append("where med_time = " + quote(med_time) + " ")
                .append("and pid = " + quote(id) + " ")
                .append("and med_position = " + quote(medicineRecord.getMed_position()) + " ")
                .append("and med_name!='' ")
                .append("and medplanid = " + quote(medicineRecord.getUuid()) + " ");

        Cursor c = database.rawQuery(query.toString(), null);
        // getCount is used without moving the cursor, so no row data is read.
        rs = c.getCount();
        c.close();
        return rs;
    }

    /**
     * 药品入库
     *
     * @param medicineDetail 入库内容
     * @return 入库行
     */
    public Integer insertMedicineDetail(MedicineDetail_Entity medicineDetail) {
        // The entity's id is copied into _id, so an id that already exists makes insert fail and
        // return -1 instead of replacing that row. upload starts at '0' so queryMedicineDetails(4)
        // lists the entry, and createtime is the current time as epoch milliseconds in text.
        ContentValues cv = new ContentValues();
        cv.put(idColumn, medicineDetail.getId());
        // The owner goes into pid, the column that markMedicineDetailsUploaded and
        // getLatestMedicineDetailTime filter on.
        cv.put("pid", medicineDetail.getUid());
        cv.put(nameColumn, medicineDetail.getMedicineName());
        cv.put(productTimeColumn, medicineDetail.getProductTime());
        cv.put(validateTimeColumn, medicineDetail.getValidateTime());
        cv.put(manufacturerColumn, medicineDetail.getManufacturer());
        cv.put(remindDayColumn, medicineDetail.getRemindDay());
        cv.put(dragCategoryColumn, medicineDetail.getDragCategory());
        cv.put(isDeleteColumn, medicineDetail.getIsdelete());
        cv.put("upload", "0");
        cv.put("createtime", System.currentTimeMillis() + "");


        return (int) database.insert("eksp_manage", null, cv);
    }

    //标记已上传药品管理记录
    public int markMedicineDetailsUploaded(String uid) {
        // In this table the flag is named upload, not isupload. Every row of the user is set to 1,
        // so this belongs after all pending rows were sent; the return value is the number of rows
        // changed.
        ContentValues cv = new ContentValues();
        cv.put("upload", 1);//已上传
        return database.update("eksp_manage", cv, "pid = ? ", new String[]{uid});
    }

    /**
     * 药品信息更新
     *
     * @param id          id
     * @param name        药品名称
     * @param productTIme 生产日期
     * @param validteTime 有效日期
     * @param producer    生产厂家
     * @param clock       提醒时长
     * @param category    药品类别
     * @return 更新行
     */
    public int updateMedicineDetail(String id, String name, String productTIme, String validteTime,
                                    String producer, String clock, String category) {
        // Rewrites the editable fields of one entry and resets upload to '0', so an edited entry
        // is uploaded again. createtime is refreshed as well, which moves the entry to the top of
        // getLatestMedicineDetailTime. The single ? binds the whole id string as one value, so
        // only the row whose _id equals it changes, and the update returns the number of rows
        // changed.
        ContentValues cv = new ContentValues();
        cv.put(nameColumn, name);
        cv.put(productTimeColumn, productTIme);
        cv.put(validateTimeColumn, validteTime);
        cv.put(manufacturerColumn, producer);
        cv.put(remindDayColumn, clock);
        cv.put(dragCategoryColumn, category);

        cv.put("upload", "0");//未上传
        cv.put("createtime", System.currentTimeMillis() + "");

        //更新
        return database.update("eksp_manage", cv, "_id in (?)", new String[]{id});
    }

    /**
     * 药品信息删除
     *
     * @param id id
     * @return 删除行数
     */
    public Integer deleteMedicineDetail(int id) {
        //删除
        return database.delete("eksp_manage", "_id=" + id, null);
    }

    /**
     * 药品信息查询
     *
     * @return 药品数据
     */
    public List<MedicineDetail_Entity> queryMedicineDetails(int type) {
        // type picks the filter: 1 groups all entries by name and lb, 2 and 3 keep one lb value
        // each and group by name, and 4 keeps entries whose upload is '0' and groups by name. None
        // of the branches filters by pid, so entries of every user are read.
        StringBuffer query = new StringBuffer();
        // With GROUP BY and no aggregate, SQLite takes the other columns from one row of each
        // group without a fixed choice, so _id and the dates may come from any of the duplicates.
        if (type == 1) {
            //查询所有
            query.append("select " + idColumn + "," + nameColumn + "," + productTimeColumn + "," +
                    validateTimeColumn + "," + manufacturerColumn + "," + remindDayColumn + "," + dragCategoryColumn + "," + isDeleteColumn + "," + "createtime"
                    + " from eksp_manage group by name,lb;");
        }
        // This keeps rows whose lb equals the children category text named in the comment above.
        // Grouping by name alone merges same-name entries within that category.
        if (type == 2) {
            //查询儿童所有
            query.append("select " + idColumn + "," + nameColumn + "," + productTimeColumn + "," +
                    validateTimeColumn + "," + manufacturerColumn + "," + remindDayColumn + "," + dragCategoryColumn + "," + isDeleteColumn + ","
                    + "createtime" +
                    " from eksp_manage where lb=\'儿童\' group by name;");
        }
        // Same as type 2 but for the adult category value.
        if (type == 3) {
            //查询成人所有
            query.append("select " + idColumn + "," + nameColumn + "," + productTimeColumn + "," +
                    validateTimeColumn + "," + manufacturerColumn + "," + remindDayColumn + "," + dragCategoryColumn + "," + isDeleteColumn + ","
                    + "createtime"
                    + " from eksp_manage where lb=\'成人\' group by name;");
        }
        // upload is selected here but not copied into the entity below; it serves only as the row
        // filter.
        if (type == 4) {
            //查询未上传
            query.append("select " + idColumn + "," + nameColumn + "," + productTimeColumn + "," +
                    validateTimeColumn + "," + manufacturerColumn + "," + remindDayColumn + "," + dragCategoryColumn + "," + isDeleteColumn
                    + ",upload,"
                    + "createtime"
                    + " from eksp_manage where upload=\'0\' group by name;");
        }


        // There is no try block, so SQLite errors reach the caller instead of yielding an empty
        // list.
        Cursor c = database.rawQuery(query.toString(), null);
        List<MedicineDetail_Entity> data = new ArrayList<MedicineDetail_Entity>();
        c.moveToFirst();
        // The loop stops at the first row whose name, the second selected column, is null.
        while (!c.isAfterLast() && (c.getString(1) != null)) {
            MedicineDetail_Entity medicineDetail = new MedicineDetail_Entity();
            // _id is read as an int here, while the record and plan readers read ids as strings.
            medicineDetail.setId(c.getInt(c.getColumnIndex(idColumn)));
            medicineDetail.setMedicineName(c.getString(c.getColumnIndex(nameColumn)));
            medicineDetail.setProductTime(c.getString(c.getColumnIndex(productTimeColumn)));
            medicineDetail.setValidateTime(c.getString(c.getColumnIndex(validateTimeColumn)));
            medicineDetail.setManufacturer(c.getString(c.getColumnIndex(manufacturerColumn)));
            medicineDetail.setRemindDay(c.getString(c.getColumnIndex(remindDayColumn)));
            medicineDetail.setDragCategory(c.getString(c.getColumnIndex(dragCategoryColumn)));
            medicineDetail.setIsdelete(c.getString(c.getColumnIndex(isDeleteColumn)));
            medicineDetail.setTimestamps(c.getString(c.getColumnIndex("createtime")));
            data.add(medicineDetail);
            c.moveToNext();
        }
        c.close();
        return data;
    }

    /**
     * 保存bmi测试结果
     *
     * @param eksp_uid
     * @param height
     * @param weight
     */
    public Integer insertBmi(String eksp_uid, String height, String weight, String isupload) {
        // Unlike the other test inserts, isupload comes from the caller. time is local wall-clock
        // text in the yyyy-MM-dd HH:mm:ss form, which sorts in time order when compared as text.
        ContentValues cv = new ContentValues();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        cv.put("eksp_uid", eksp_uid);
        cv.put("eksp_height", height);
        cv.put("eksp_weight", weight);
        cv.put("time", formatter.format(date));
        cv.put("isupload", isupload);
        logHelper.debug(weight);
        logHelper.debug(height);
        return (int) database.insert("eksp_bmi", null, cv);
    }

    //保存药品方案
    public void saveMedicinesPlan(String pid, List<MedicinesInfo_Entity> medicines, String uploadState) {
        //先把以前的删除
        ContentValues cv = new ContentValues();
        cv.put("isdelete", "1");
        // Old rows are flagged isdelete = 1 rather than removed, so getMedicinesPlan, which reads
        // only isdelete = 0, sees just the batch inserted below.
        database.update("eksp_medicinesplan", cv, "pid = ?", new String[]{pid});
        //开始添加
        StringBuffer sql = new StringBuffer();
        // The rows are built as one INSERT ... VALUES (...),(...) statement, and each tuple must
        // follow the column order written here. An empty list leaves nothing after values, which
        // SQLite rejects as a syntax error, and by then the soft delete above has already run.
        sql.append("insert into eksp_medicinesplan(pid,eksp_mid,eksp_name_zh,eksp_name_firshletter,eksp_pinyin,eksp_en,eksp_time,eksp_sortletters,eksp_dose,eksp_unit,isdelete,isupload,create_time,time)values ");
        // Each entry becomes one tuple, and every value except the fixed isdelete literal passes
        // through quote.
        for (int i = 0; i < medicines.size(); i++) {
            sql.append("(");
            sql.append(quote(pid) + ",");
            sql.append(quote(medicines.get(i).getId()) + ",");
            sql.append(quote(medicines.get(i).getEksp_name_zh()) + ",");
            sql.append(quote(medicines.get(i).getEksp_name_firshletter()) + ",");
            sql.append(quote(medicines.get(i).getEksp_pinyin()) + ",");
            sql.append(quote(medicines.get(i).getEksp_en()) + ",");
            sql.append(quote(medicines.get(i).getEksp_time()) + ",");
            sql.append(quote(medicines.get(i).getSortLetters()) + ",");
            sql.append(quote(medicines.get(i).getDose()) + ",");
            sql.append(quote(medicines.get(i).getUnit()) + ",");
            // Column order here is isdelete, isupload, create_time, time. This writes '0' into
            // isdelete and uploadState into isupload.
            sql.append("\'" + "0" + "\',");
            sql.append(quote(uploadState) + ",");

            sql.append(quote(medicines.get(i).getCreate_time()) + ",");
            sql.append(quote(medicines.get(i).getTime()));
            sql.append(")");
            // Commas go only between tuples: with three entries, i = 0 and i = 1 get one and i = 2
            // does not, and a single entry gets none.
            if (medicines.size() > 1 && i < medicines.size() - 1) {
                sql.append(",");
            }
        }
        logHelper.debug(sql);
        // execSQL returns nothing and throws SQLException on failure, so a failed save surfaces
        // only as an exception.
        database.execSQL(sql.toString());
    }

    public void deleteMedicinesPlan(String pid, String uploadState) {
        // This changes only eksp_medicinesplan; rows in eksp_medicinesplansync for the same pid
        // stay live.
        ContentValues cv = new ContentValues();
        cv.put("isdelete", "1");
        database.update("eksp_medicinesplan", cv, "pid = ?", new String[]{pid});
    }

    /**
     * 获取该用户服药方案
     */
    public List<MedicinesInfo_Entity> getMedicinesPlan(String pid) {
        List<MedicinesInfo_Entity> data = new ArrayList<>();
        StringBuffer query = new StringBuffer();
        // Only live rows of the user are read. position and uuid are not read because
        // saveMedicinesPlan does not write those columns.
        query.append("select * from eksp_medicinesplan where isdelete =0 and pid =" + quote(pid) + ";");
        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        // The loop ends at the first row whose second table column is null, and rows after it are
        // not returned.
        while (!c.isAfterLast() && (c.getString(1) != null)) {
            MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();

            medicine.setId(c.getString(c.getColumnIndex("eksp_mid")));
            medicine.setEksp_name_zh(c.getString(c.getColumnIndex("eksp_name_zh")));
            medicine.setEksp_name_firshletter(c.getString(c.getColumnIndex("eksp_name_firshletter")));
            medicine.setEksp_pinyin(c.getString(c.getColumnIndex("eksp_pinyin")));
            medicine.setEksp_en(c.getString(c.getColumnIndex("eksp_en")));
            medicine.setEksp_time(c.getString(c.getColumnIndex("eksp_time")));
            medicine.setSortLetters(c.getString(c.getColumnIndex("eksp_sortletters")));
            medicine.setDose(c.getString(c.getColumnIndex("eksp_dose")));
            medicine.setUnit(c.getString(c.getColumnIndex("eksp_unit")));
            medicine.setCreate_time(c.getString(c.getColumnIndex("create_time")));
            medicine.setTime(c.getString(c.getColumnIndex("time")));


            data.add(medicine);
            c.moveToNext();
        }
        c.close();

        return data;
    }


    //保存服药方案（多期）
    public void saveMedicinesPlanSync(String pid, List<MedicinesInfo_Entity> medicines, String uploadState) {
        //先把以前的删除
        ContentValues cv = new ContentValues();
        cv.put("isdelete", "1");
        // Old plan rows of the user are flagged rather than removed. They stay reachable by uuid
        // through getPlanUuids and getMedicinesPlanSyncByUuid, which do not filter on isdelete.
        database.update("eksp_medicinesplansync", cv, "pid = ?", new String[]{pid});
        //开始添加
        long now = System.currentTimeMillis();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String createDate = dayFormat.format(new Date(now));

        StringBuffer sql = new StringBuffer();
        // This column list has four more columns than saveMedicinesPlan: create_time and time come
        // from the clock values above, and position and uuid come from each entity.
        sql.append("insert into eksp_medicinesplansync(pid,eksp_mid,eksp_name_zh,eksp_name_firshletter,eksp_pinyin,eksp_en,eksp_time,eksp_sortletters,eksp_dose,eksp_unit,isdelete,isupload,create_time,position,uuid,time)values ");
        for (int i = 0; i < medicines.size(); i++) {
            sql.append("(");
            sql.append(quote(pid) + ",");
            sql.append(quote(medicines.get(i).getId()) + ",");
            sql.append(quote(medicines.get(i).getEksp_name_zh()) + ",");
            sql.append(quote(medicines.get(i).getEksp_name_firshletter()) + ",");
            sql.append(quote(medicines.get(i).getEksp_pinyin()) + ",");
            sql.append(quote(medicines.get(i).getEksp_en()) + ",");
            sql.append(quote(medicines.get(i).getEksp_time()) + ",");
            sql.append(quote(medicines.get(i).getSortLetters()) + ",");
            sql.append(quote(medicines.get(i).getDose()) + ",");
            sql.append(quote(medicines.get(i).getUnit()) + ",");
            // Fresh rows are live (isdelete '0'), and uploadState goes into isupload, as in
            // saveMedicinesPlan.
            sql.append("\'" + "0" + "\',");
            sql.append(quote(uploadState) + ",");

            // createDate holds only digits and dashes from the formatter, and now is a long, so
            // both are quoted by hand rather than through quote.
            sql.append("\'" + createDate + "\',");
            sql.append(quote(medicines.get(i).getPosition()) + ",");
            // The uuid ties these rows together as one plan; dose records reference it through
            // medplanid.
            sql.append(quote(medicines.get(i).getUuid()) + ",");
            sql.append("\'" + now + "\'");
            sql.append(")");
            if (medicines.size() > 1 && i < medicines.size() - 1) {
                sql.append(",");
            }
        }
        logHelper.debug(sql);
        database.execSQL(sql.toString());
    }

    /**
     * 获取该用户服药方案（多期）
     */
    public List<MedicinesInfo_Entity> getMedicinesPlanSync(String pid) {
        List<MedicinesInfo_Entity> data = new ArrayList<>();
        StringBuffer query = new StringBuffer();
        // Only live rows of the user are read, which after saveMedicinesPlanSync means exactly the
        // most recent saved batch.
        query.append("select * from eksp_medicinesplansync where isdelete =0 and pid = " + quote(pid) + ";");
        logHelper.debug(query.toString());
        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        while (!c.isAfterLast() && (c.getString(1) != null)) {
            MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();

            medicine.setId(c.getString(c.getColumnIndex("eksp_mid")));
            medicine.setEksp_name_zh(c.getString(c.getColumnIndex("eksp_name_zh")));
            medicine.setEksp_name_firshletter(c.getString(c.getColumnIndex("eksp_name_firshletter")));
            medicine.setEksp_pinyin(c.getString(c.getColumnIndex("eksp_pinyin")));
            medicine.setEksp_en(c.getString(c.getColumnIndex("eksp_en")));
            medicine.setEksp_time(c.getString(c.getColumnIndex("eksp_time")));
            medicine.setSortLetters(c.getString(c.getColumnIndex("eksp_sortletters")));
            medicine.setDose(c.getString(c.getColumnIndex("eksp_dose")));
            medicine.setUnit(c.getString(c.getColumnIndex("eksp_unit")));
            medicine.setCreate_time(c.getString(c.getColumnIndex("create_time")));
            medicine.setTime(c.getString(c.getColumnIndex("time")));
            medicine.setPosition(c.getString(c.getColumnIndex("position")));
            medicine.setUuid(c.getString(c.getColumnIndex("uuid")));
            data.add(medicine);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    /*
    * 获取最新的服药方案id
    * */
    public String getLatestPlanUuid(String pid) {
        logHelper.debug("查找最近有效的服药id");
        String uuid = "";
        try {
            StringBuffer query = new StringBuffer();
            // The newest live row by _id comes first, and its uuid is taken as the current plan
            // id.
            query.append("select uuid from eksp_medicinesplansync where pid = " + quote(pid) + " and isdelete =0 ORDER BY _id DESC;");
            Cursor c = database.rawQuery(query.toString(), null);
            c.moveToFirst();
            // The while with an unconditional break acts as an if, so at most the first row is
            // read. The result stays empty when there are no rows, when that uuid is null, or when
            // the query fails.
            while (!c.isAfterLast() && (c.getString(0) != null)) {
                uuid = c.getString(c.getColumnIndex("uuid"));
                break;
            }
            c.close();
        } catch (Exception e) {
            logHelper.error(e);
            uuid = "";
        }
        return uuid;
    }

    /**
     * 保存食盐测试结果
     *
     * @param eksp_uid
     * @param result
     */
    public Integer insertSaltTest(String eksp_uid, String result) {
        // The user id goes into uid, the key used by getUnuploadedSaltTests and markSaltUploaded;
        // time is local text and isupload starts at 0.
        ContentValues cv = new ContentValues();
        logHelper.debug("食盐测试结果" + result);
        cv.put("uid", eksp_uid);
        cv.put("result", result);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        cv.put("time", formatter.format(date));
        cv.put("isupload", "0");
        return (int) database.insert("eksp_salttool", null, cv);
    }

    /*
    获取最近的方案创建时间
     */
    public String getLatestPlanCreateTime(String pid) {
        logHelper.debug("查找最近服药时间");
        String time = "";
        try {
            StringBuffer query = new StringBuffer();
            // Soft-deleted rows are included, unlike in getLatestPlanUuid. create_time is ordered
            // as text, and for the yyyy-MM-dd values saveMedicinesPlanSync writes, text order is
            // date order.
            query.append("select create_time from eksp_medicinesplansync where pid = " + quote(pid) + " ORDER BY create_time DESC");
            Cursor c = database.rawQuery(query.toString(), null);
            c.moveToFirst();
            // Only the first, newest row is read; with no rows, a null value or an error, the
            // result is "".
            while (!c.isAfterLast() && (c.getString(0) != null)) {
                time = c.getString(c.getColumnIndex("create_time"));
                break;
            }
            c.close();
        } catch (Exception e) {
            logHelper.error(e);
            time = "";
        }
        return time;
    }

    public List<String> getPlanUuids(String pid) {
        List<String> data = new ArrayList<>();
        StringBuffer query = new StringBuffer();
        query.append("select " + idColumn + "," + "uuid," + "create_time" +
                " from eksp_medicinesplansync ");
        // One entry per distinct uuid, soft-deleted plans included. The _id used for ordering
        // comes from one row of each group, picked by SQLite.
        query.append("where pid = " + quote(pid) + " group BY uuid order by _id desc;");

        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        // The stop check looks at column 0, which is _id in this select list.
        while (!c.isAfterLast() && (c.getString(0) != null)) {
            data.add(c.getString(c.getColumnIndex("uuid")));
            c.moveToNext();
        }
        c.close();
        return data;
    }

    //返回当前方案创建的时间
    public String getLatestCreateTimeByUuid(String uuid) {
        String time = "";
        try {
            StringBuffer query = new StringBuffer();
            // Filtered by plan id only, so the lookup spans users. All rows of a plan written in
            // one saveMedicinesPlanSync share one create_time, so the first row gives that day.
            query.append("select create_time from eksp_medicinesplansync where uuid = " + quote(uuid) + " ORDER BY create_time DESC");
            Cursor c = database.rawQuery(query.toString(), null);
            c.moveToFirst();
            // At most one row is read; "" covers no match, a null value and a failed query.
            while (!c.isAfterLast() && (c.getString(0) != null)) {
                time = c.getString(c.getColumnIndex("create_time"));
                break;
            }
            c.close();
        } catch (Exception e) {
            logHelper.error(e);
            time = "";
        }
        return time;
    }


    /**
     * 按uuid获取服药方案（多期）
     */
    public List<MedicinesInfo_Entity> getMedicinesPlanSyncByUuid(String uuid) {
        List<MedicinesInfo_Entity> data = new ArrayList<>();
        StringBuffer query = new StringBuffer();
        // There is no isdelete filter, so the rows of a plan that has since been replaced are
        // still returned for its uuid.
        query.append("select * from eksp_medicinesplansync where uuid =" + quote(uuid) + ";");
        logHelper.debug(query.toString());
        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        while (!c.isAfterLast() && (c.getString(1) != null)) {
            MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();

            medicine.setId(c.getString(c.getColumnIndex("eksp_mid")));
            medicine.setEksp_name_zh(c.getString(c.getColumnIndex("eksp_name_zh")));
            medicine.setEksp_name_firshletter(c.getString(c.getColumnIndex("eksp_name_firshletter")));
            medicine.setEksp_pinyin(c.getString(c.getColumnIndex("eksp_pinyin")));
            medicine.setEksp_en(c.getString(c.getColumnIndex("eksp_en")));
            medicine.setEksp_time(c.getString(c.getColumnIndex("eksp_time")));
            medicine.setSortLetters(c.getString(c.getColumnIndex("eksp_sortletters")));
            medicine.setDose(c.getString(c.getColumnIndex("eksp_dose")));
            medicine.setUnit(c.getString(c.getColumnIndex("eksp_unit")));
            medicine.setCreate_time(c.getString(c.getColumnIndex("create_time")));
            medicine.setTime(c.getString(c.getColumnIndex("time")));
            medicine.setPosition(c.getString(c.getColumnIndex("position")));
            medicine.setUuid(c.getString(c.getColumnIndex("uuid")));
            data.add(medicine);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    //统计是否有服药方案（多期）
    public int countMedicinesPlanSync(String pid) {
        StringBuffer query = new StringBuffer();
        // Every row of the user counts, soft-deleted ones included, and the ORDER BY does not
        // change the count. A plan of three medicines adds 3, and a user who never saved one gets
        // 0.
        query.append("select * from eksp_medicinesplansync where pid =" + quote(pid) + " order by time desc;");
        Cursor c = database.rawQuery(query.toString(), null);
        int count = c.getCount();
        c.close();
        return count;

    }

    /**
     * 保存肾滤过功能评估测试结果
     *
     * @param uid
     * @param age
     * @param sex
     * @param xjg
     * @param xjgdw
     * @param result
     */
    public Integer insertEgrfTest(String uid, String age, String sex, String xjg, String xjgdw, String result) {
        // One row per assessment, keyed by uid. time is local text and isupload starts at 0 so
        // getUnuploadedEgrfTests returns it. The new row id, or -1 on failure, is returned.
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("age", age);
        cv.put("sex", sex);
        cv.put("xjg", xjg);
        cv.put("xjgdw", xjgdw);
        cv.put("result", result);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        cv.put("time", formatter.format(date));
        cv.put("isupload", "0");
        return (int) database.insert("eksp_egrftool", null, cv);
    }

    /**
     * 保存高危检测结果
     *
     * @param uid
     * @param tz
     * @param ssy
     * @param szy
     * @param xt
     * @param xtdw
     * @param result
     */
    public Integer insertIcvdTest(String uid, String tz, String ssy, String szy, String xt, String xtdw, String result) {
        // Same pattern as insertEgrfTest for the eksp_icvd table, with its own fields stored as
        // given.
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("tz", tz);
        cv.put("ssy", ssy);
        cv.put("szy", szy);
        cv.put("xt", xt);
        cv.put("xtdw", xtdw);
        cv.put("result", result);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        cv.put("time", formatter.format(date));
        cv.put("isupload", "0");
        return (int) database.insert("eksp_icvd", null, cv);
    }

    /**
     * 保存自测血脂结果
     *
     * @param uid
     * @param bloodLipid
     */
    public Integer insertBloodLipid(String uid, BloodLipid bloodLipid) {
        // Each value is stored next to its unit column, so readers must pair tc with tc_unit and
        // so on rather than assume a unit.
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("tc", bloodLipid.getTc());
        cv.put("tc_unit", bloodLipid.getTc_unit());
        cv.put("hdl", bloodLipid.getHdl());
        cv.put("hdl_unit", bloodLipid.getHdl_unit());
        cv.put("ldl", bloodLipid.getLdl());
        cv.put("ldl_unit", bloodLipid.getLdl_unit());
        cv.put("tg", bloodLipid.getTg());
        cv.put("tg_unit", bloodLipid.getTg_unit());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        cv.put("time", formatter.format(date));
        cv.put("isupload", "0");
        return (int) database.insert("eksp_bloodlipid", null, cv);
    }


    /*
    获取未上传的服药方案（多期）
     */
    public List<MedicinesInfo_Entity> getUnuploadedMedicinesPlanSync(String uid) {
        List<MedicinesInfo_Entity> data = new ArrayList<>();
        StringBuffer query = new StringBuffer();
        // SQLite matches table names without regard to case, so this reads eksp_medicinesplansync,
        // and == is SQLite's equality operator. Soft-deleted rows are included, and their isdelete
        // value is copied into each entity.
        query.append("select * from eksp_medicinesplanSYNC where isupload == 0 and pid = " + quote(uid) + ";");
        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        while (!c.isAfterLast() && (c.getString(1) != null)) {
            MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();
            // pid is copied into the entity's uid, since this list can later feed
            // insertMedicinesPlanSync, which reads the owner from uid.
            medicine.setUid(c.getString(c.getColumnIndex("pid")));
            medicine.setId(c.getString(c.getColumnIndex("eksp_mid")));
            medicine.setEksp_name_zh(c.getString(c.getColumnIndex("eksp_name_zh")));
            medicine.setEksp_name_firshletter(c.getString(c.getColumnIndex("eksp_name_firshletter")));
            medicine.setEksp_pinyin(c.getString(c.getColumnIndex("eksp_pinyin")));
            medicine.setEksp_en(c.getString(c.getColumnIndex("eksp_en")));
            medicine.setEksp_time(c.getString(c.getColumnIndex("eksp_time")));
            medicine.setSortLetters(c.getString(c.getColumnIndex("eksp_sortletters")));
            medicine.setDose(c.getString(c.getColumnIndex("eksp_dose")));
            medicine.setUnit(c.getString(c.getColumnIndex("eksp_unit")));
            medicine.setCreate_time(c.getString(c.getColumnIndex("create_time")));
            medicine.setTime(c.getString(c.getColumnIndex("time")));
            medicine.setUuid(c.getString(c.getColumnIndex("uuid")));
            medicine.setPosition(c.getString(c.getColumnIndex("position")));
            medicine.setIsdelete(c.getString(c.getColumnIndex("isdelete")));
            data.add(medicine);
            c.moveToNext();
        }
        c.close();

        return data;
    }

    /**
     * 标记已上传的服药方案（多期）
     *
     * @param eksp_uid
     */
    public int markMedicinesPlanSyncUploaded(String eksp_uid) {
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Every row of the user is set, not only the rows just read, so this should run after the
        // list from getUnuploadedMedicinesPlanSync has been sent.
        return database.update("eksp_medicinesplanSYNC", cv, "pid = ? ", new String[]{eksp_uid});
    }

    /**
      获取未上传的当前的服药记录
     */
    public List<Medicine_Record_Entity> getUnuploadedRecords(String pid) {
        List<Medicine_Record_Entity> data = new ArrayList<>();
        StringBuffer query = new StringBuffer();
        // Pending, named dose records of one user are read. medplanid is returned as the entity's
        // uuid, and med_time is returned as stored, without conversion.
        query.append("select * from eksp_record where isupload =0 and med_name !=\'\' and pid =" + quote(pid) + ";");

        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        while (!c.isAfterLast() && (c.getString(1) != null)) {
            Medicine_Record_Entity medicineRecord = new Medicine_Record_Entity();
            medicineRecord.setId(c.getString(c.getColumnIndex(idColumn)));
            medicineRecord.setUuid(c.getString(c.getColumnIndex("medplanid")));
            medicineRecord.setMed_name(c.getString(c.getColumnIndex("med_name")));
            medicineRecord.setMed_time(c.getString(c.getColumnIndex("med_time")));
            medicineRecord.setMed_isdose(c.getString(c.getColumnIndex("med_isdose")));
            medicineRecord.setMed_position(c.getString(c.getColumnIndex("med_position")));

            data.add(medicineRecord);
            c.moveToNext();
        }
        c.close();
        return data;
    }

    //标记已上传的服药记录
    public int markRecordsUploaded(String eksp_uid) {
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Sets isupload to 1 on every record of the user; the return value is the number of rows
        // changed.
        return database.update("eksp_record", cv, "pid = ? ", new String[]{eksp_uid});
    }
/*
获取未上传的bmi
 */

public List<BMI_Entity> getUnuploadedBmi(String uid) {
    List<BMI_Entity> data = new ArrayList<>();
    StringBuffer query = new StringBuffer();
    // BMI rows are keyed by eksp_uid rather than uid, unlike the other test tables.
    query.append("select * from eksp_bmi where isupload =0 and eksp_uid =" + quote(uid) + ";");
    Cursor c = database.rawQuery(query.toString(), null);
    c.moveToFirst();
    while (!c.isAfterLast() && (c.getString(1) != null)) {
        BMI_Entity unuploadedBmi = new BMI_Entity();
        // The row id is read from the eksp_id column.
        unuploadedBmi.setEksp_id(c.getString(c.getColumnIndex("eksp_id")));
        unuploadedBmi.setEksp_uid(c.getString(c.getColumnIndex("eksp_uid")));
        unuploadedBmi.setEksp_height(c.getString(c.getColumnIndex("eksp_height")));
        unuploadedBmi.setEksp_weight(c.getString(c.getColumnIndex("eksp_weight")));
        unuploadedBmi.setEksp_time(c.getString(c.getColumnIndex("time")));
        data.add(unuploadedBmi);
        c.moveToNext();
    }
    c.close();
    return data;
}

    //标记已上传的BMI记录
    public int markBmiUploaded(String eksp_uid){
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Matches on eksp_uid, the same key insertBmi writes.
        return database.update("eksp_bmi", cv, "eksp_uid = ? ", new String[]{eksp_uid});
    }

    //获取未上传的血脂测试结果
    public List<BloodLipid> getUnuploadedBloodLipids(String uid){
        List<BloodLipid> data = new ArrayList<>();
        StringBuffer query = new StringBuffer();
        // Only values, units and time are copied; uid is not set on the BloodLipid objects.
        query.append("select * from eksp_bloodlipid where isupload =0 and uid =" + quote(uid) + ";");
        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        while (!c.isAfterLast() && (c.getString(1) != null)) {
            BloodLipid unuploadedBloodLipid = new BloodLipid();

            unuploadedBloodLipid.setTc(c.getString(c.getColumnIndex("tc")));
            unuploadedBloodLipid.setTc_unit(c.getString(c.getColumnIndex("tc_unit")));
            unuploadedBloodLipid.setHdl(c.getString(c.getColumnIndex("hdl")));
            unuploadedBloodLipid.setHdl_unit(c.getString(c.getColumnIndex("hdl_unit")));
            unuploadedBloodLipid.setLdl(c.getString(c.getColumnIndex("ldl")));
            unuploadedBloodLipid.setLdl_unit(c.getString(c.getColumnIndex("ldl_unit")));
            unuploadedBloodLipid.setTg(c.getString(c.getColumnIndex("tg")));
            unuploadedBloodLipid.setTg_unit(c.getString(c.getColumnIndex("tg_unit")));
            unuploadedBloodLipid.setTime(c.getString(c.getColumnIndex("time")));
            data.add(unuploadedBloodLipid);
            c.moveToNext();
        }
        c.close();
        return data;
    }

    //标记已上传的血脂测试结果
    public int markBloodLipidUploaded(String eksp_uid){
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Sets isupload to 1 on every blood lipid row of the user.
        return database.update("eksp_bloodlipid", cv, "uid = ? ", new String[]{eksp_uid});
    }

//获取未上传的肾滤过功能评估测试结果
public List<String[]> getUnuploadedEgrfTests(String uid) {
    List<String[]> data = new ArrayList<String[]>();
    StringBuffer query = new StringBuffer();
    query.append("select * from eksp_egrftool where isupload =0 and uid =" + quote(uid) + ";");
    Cursor c = database.rawQuery(query.toString(), null);
    c.moveToFirst();
    while (!c.isAfterLast() && (c.getString(1) != null)) {
        // Fixed slot layout that callers index into: 0 uid, 1 age, 2 sex, 3 xjg, 4 xjgdw, 5
        // result, 6 time.
        String[] tmp = new String[7];
        tmp[0] = c.getString(c.getColumnIndex("uid"));
        tmp[1] = c.getString(c.getColumnIndex("age"));
        tmp[2] = c.getString(c.getColumnIndex("sex"));
        tmp[3] = c.getString(c.getColumnIndex("xjg"));
        tmp[4] = c.getString(c.getColumnIndex("xjgdw"));
        tmp[5] = c.getString(c.getColumnIndex("result"));
        tmp[6] = c.getString(c.getColumnIndex("time"));
        data.add(tmp);
        c.moveToNext();
    }
    c.close();
    return data;
}

    //标记已上传的肾滤过功能评估测试结果
    public int markEgrfUploaded(String eksp_uid){
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Marks every eksp_egrftool row of the user, read or not.
        return database.update("eksp_egrftool", cv, "uid = ? ", new String[]{eksp_uid});
    }
//获取未上传的食盐测试结果
public List<String[]> getUnuploadedSaltTests(String uid) {
    List<String[]> data = new ArrayList<String[]>();
    StringBuffer query = new StringBuffer();
    query.append("select * from eksp_salttool where isupload =0 and uid =" + quote(uid) + ";");
    Cursor c = database.rawQuery(query.toString(), null);
    c.moveToFirst();
    while (!c.isAfterLast() && (c.getString(1) != null)) {
        // Slots: 0 uid, 1 result, 2 time.
        String[] tmp = new String[3];
        tmp[0] = c.getString(c.getColumnIndex("uid"));
        tmp[1] = c.getString(c.getColumnIndex("result"));
        tmp[2] = c.getString(c.getColumnIndex("time"));
        data.add(tmp);
        c.moveToNext();
    }
    c.close();
    return data;
}

    //标记已上传的食盐测试结果
    public int markSaltUploaded(String eksp_uid){
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Marks every eksp_salttool row of the user as uploaded.
        return database.update("eksp_salttool", cv, "uid = ? ", new String[]{eksp_uid});
    }

//获取未上传的心血管疾病危险因素自测结果
public List<String[]> getUnuploadedIcvdTests(String uid) {
    List<String[]> data = new ArrayList<String[]>();
    StringBuffer query = new StringBuffer();
    query.append("select * from eksp_icvd where isupload =0 and uid =" + quote(uid) + ";");
    Cursor c = database.rawQuery(query.toString(), null);
    c.moveToFirst();
    while (!c.isAfterLast() && (c.getString(1) != null)) {
        // Slots: 0 uid, 1 tz, 2 ssy, 3 szy, 4 xt, 5 xtdw, 6 result, 7 time.
        String[] tmp = new String[8];
        tmp[0] = c.getString(c.getColumnIndex("uid"));
        tmp[1] = c.getString(c.getColumnIndex("tz"));
        tmp[2] = c.getString(c.getColumnIndex("ssy"));
        tmp[3] = c.getString(c.getColumnIndex("szy"));
        tmp[4] = c.getString(c.getColumnIndex("xt"));
        tmp[5] = c.getString(c.getColumnIndex("xtdw"));
        tmp[6] = c.getString(c.getColumnIndex("result"));
        tmp[7] = c.getString(c.getColumnIndex("time"));
        data.add(tmp);
        c.moveToNext();
    }
    c.close();
    return data;
}


    //标记已上传的高危测试结果
    public int markIcvdUploaded(String eksp_uid){
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Marks every eksp_icvd row of the user as uploaded.
        return database.update("eksp_icvd", cv, "uid = ? ", new String[]{eksp_uid});
    }
    /*
    插入服药方案同步表
     */
    public void insertMedicinesPlanSync(List<MedicinesInfo_Entity> medicines) {
        // Unlike saveMedicinesPlanSync, nothing is soft-deleted first, and each row's pid comes
        // from its entity's uid, so one call can hold rows of several users. Rows are written live
        // and already uploaded, and the time column is left unset.
        StringBuffer sql = new StringBuffer();
        sql.append("insert into eksp_medicinesplansync(pid,eksp_mid,eksp_name_zh,eksp_name_firshletter,eksp_pinyin,eksp_en,eksp_time,eksp_sortletters,eksp_dose,eksp_unit,isdelete,isupload,create_time,position,uuid)values ");
        for (int i = 0; i < medicines.size(); i++) {
            sql.append("(");
            sql.append(quote(medicines.get(i).getUid()) + ",");
            sql.append(quote(medicines.get(i).getId()) + ",");
            sql.append(quote(medicines.get(i).getEksp_name_zh()) + ",");
            sql.append(quote(medicines.get(i).getEksp_name_firshletter()) + ",");
            sql.append(quote(medicines.get(i).getEksp_pinyin()) + ",");
            sql.append(quote(medicines.get(i).getEksp_en()) + ",");
            sql.append(quote(medicines.get(i).getEksp_time()) + ",");
            sql.append(quote(medicines.get(i).getSortLetters()) + ",");
            sql.append(quote(medicines.get(i).getDose()) + ",");
            sql.append(quote(medicines.get(i).getUnit()) + ",");
            sql.append("\'" + "0" + "\',");
            // isupload '1' keeps these rows out of getUnuploadedMedicinesPlanSync, so they are not
            // sent back.
            sql.append("\'" + "1" + "\',");

            sql.append(quote(medicines.get(i).getCreate_time()) + ",");
            sql.append(quote(medicines.get(i).getPosition()) + ",");
            sql.append(quote(medicines.get(i).getUuid()));
            sql.append(")");
            if (medicines.size() > 1 && i < medicines.size() - 1) {
                sql.append(",");
            }
        }
        logHelper.debug(sql);
        database.execSQL(sql.toString());
    }

    /***
     * 插入记录
     * @param records 需要插入的记录
     */
    public void insertRecords(List<Medicine_Record_Entity> records) {
        // Records are written already uploaded, with pid taken from each entity. hasRecord is not
        // consulted, so repeating a list stores duplicates. An empty list produces an INSERT with
        // no tuples, which SQLite rejects.
        StringBuffer sql = new StringBuffer();
        sql.append("insert into eksp_record(pid,med_name,med_time,med_isdose,med_position,isupload,medplanid)values ");


        for (int i = 0; i < records.size(); i++) {
            sql.append("(");
            sql.append(quote(records.get(i).getPid()) + ",");
            sql.append(quote(records.get(i).getMed_name()) + ",");
            sql.append(quote(records.get(i).getMed_time()) + ",");
            sql.append(quote(records.get(i).getMed_isdose()) + ",");
            sql.append(quote(records.get(i).getMed_position()) + ",");
            // isupload '1' keeps these rows out of getUnuploadedRecords.
            sql.append("\'" + "1" + "\',");
            sql.append(quote(records.get(i).getUuid()));

            sql.append(")");
            if (records.size() > 1 && i < records.size() - 1) {
                sql.append(",");
            }
        }
        logHelper.debug(sql);
        database.execSQL(sql.toString());

    }
/*
插入药品信息
 */
public void insertMedicineDetails(List<MedicineDetail_Entity> details) {

    // _id is not listed, so SQLite assigns it. isdelete is '0', upload is '1' so
    // queryMedicineDetails(4) skips these rows, and createtime comes from each entity's
    // timestamps.
    StringBuffer sql = new StringBuffer();
    sql.append("insert into eksp_manage(pid,name,scrq,yxrq,");
    sql.append("scch,txsz,lb,isdelete,upload,createtime)");
    sql.append("values");

    for (int i = 0; i < details.size(); i++) {
        sql.append("(");
        sql.append(quote(details.get(i).getUid()) + ",");
        sql.append(quote(details.get(i).getMedicineName()) + ",");
        sql.append(quote(details.get(i).getProductTime()) + ",");
        sql.append(quote(details.get(i).getValidateTime()) + ",");
        sql.append(quote(details.get(i).getManufacturer()) + ",");
        sql.append(quote(details.get(i).getRemindDay()) + ",");
        sql.append(quote(details.get(i).getDragCategory()) + ",");
        sql.append("\'" + "0" + "\',");
        sql.append("\'" + "1" + "\',");
        sql.append(quote(details.get(i).getTimestamps()));

        sql.append(")");
        if (details.size() > 1 && i < details.size() - 1) {
            sql.append(",");
        }
    }
    logHelper.debug(sql);
    database.execSQL(sql.toString());
}

    /**
     * 保存高血压危险分层测试结果
     *
     * @param uid
     * @param tz
     * @param ssy
     * @param szy
     * @param result
     */
    public Integer insertHdangerTest(String uid, String tz, String ssy, String szy, String result) {
        // One row per test for uid, with time as local text and isupload starting at 0 for
        // getUnuploadedHdangerTests.
        ContentValues cv = new ContentValues();
        logHelper.debug("高血压危险分层测试结果" + result);
        cv.put("uid", uid);
        cv.put("tz", tz);
        cv.put("ssy", ssy);
        cv.put("szy", szy);
        cv.put("result", result);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        cv.put("time", formatter.format(date));
        cv.put("isupload", "0");
        return (int) database.insert("eksp_hdangertool", null, cv);
    }

//获取未上传的高血压危险分层测试结果
    public List<String[]> getUnuploadedHdangerTests(String uid){
            List<String[]> data = new ArrayList<String[]>();
        StringBuffer query = new StringBuffer();
        query.append("select * from eksp_hdangertool where isupload =0 and uid =" + quote(uid) + ";");
            Cursor c = database.rawQuery(query.toString(), null);
            c.moveToFirst();
            while (!c.isAfterLast() && (c.getString(1) != null)) {
        // Slots: 0 uid, 1 tz, 2 ssy, 3 szy, 4 result, 5 time.
        String[] tmp = new String[6];
            tmp[0]=c.getString(c.getColumnIndex("uid"));
            tmp[1]=c.getString(c.getColumnIndex("tz"));
            tmp[2]=c.getString(c.getColumnIndex("ssy"));
            tmp[3]=c.getString(c.getColumnIndex("szy"));
            tmp[4]=c.getString(c.getColumnIndex("result"));
            tmp[5]=c.getString(c.getColumnIndex("time"));
        data.add(tmp);
        c.moveToNext();
        }
        c.close();
        return data;
        }
//标记已上传的高血压危险分层测试结果
    public int markHdangerUploaded(String eksp_uid){
        ContentValues cv = new ContentValues();
        cv.put("isupload", 1);//已上传
        // Marks every eksp_hdangertool row of the user as uploaded.
        return database.update("eksp_hdangertool",cv,"uid = ? ",new String[]{eksp_uid});
        }

    /*
     * 查找最近创建的药品管理记录时间
     * */
    public String getLatestMedicineDetailTime(String uid) {
        StringBuffer query = new StringBuffer();
        // Rows are ordered by createtime, newest first. For equal-length millisecond strings, as
        // insertMedicineDetail writes, text order matches numeric order.
        query.append("select * from eksp_manage where pid =" + quote(uid) + " order by createtime desc;");
        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        String lastCreateTime = "";
        // Only the first row is read; the result stays "" when there are no rows or when that
        // row's second column is null.
        while (!c.isAfterLast() && (c.getString(1) != null)) {

            lastCreateTime = c.getString(c.getColumnIndex("createtime"));
            break;
        }
        c.close();
        return lastCreateTime;
    }

    /*
      查找最近的用药记录时间
     * */
    public String getLatestRecordTime(String uid) {
        StringBuffer query = new StringBuffer();
        // Blank names are excluded, and the newest med_time comes first.
        query.append("select * from eksp_record where pid =" + quote(uid) + " and med_name !=\'\' order by med_time desc;");
        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        String lastCreateTime = "";
        // Works like getLatestMedicineDetailTime, returning "" when nothing matches.
        while (!c.isAfterLast() && (c.getString(1) != null)) {

            lastCreateTime = c.getString(c.getColumnIndex("med_time"));
            break;
        }
        c.close();
        return lastCreateTime;
    }


    /*
     * 统计已服药次数达到规定值的天数
     * */
    public String countDaysReachingThreshold(String uuid, String daysThreshold) {


        StringBuffer query = new StringBuffer();

        // The inner query groups one plan's dosed, named records by local day and counts them per
        // day. The outer sum counts the days whose count reaches daysThreshold.
        query.append("select ").
                append("sum(case when count >=" + daysThreshold + " then 1 else 0 end) as count ").
                append("from ").
                append("( ").
                append("select *,substr(datetime(substr(med_time,1,10), 'unixepoch', 'localtime'),1,10) as ltime ,count(*) as count ").
                append("from eksp_record b  ").
                append("where medplanid = " + quote(uuid) + " and med_isdose = 1 and med_name !=\'\' GROUP BY ltime ").
                append(") ");

        Cursor c = database.rawQuery(query.toString(), null);
        c.moveToFirst();
        // An aggregate without GROUP BY always returns exactly one row. SUM over no days is NULL,
        // so getString returns null here.
        String count = c.getString(c.getColumnIndex("count"));
        c.close();
        // A null, empty or "null" result is reported as "0"; any other value is the day count as
        // text.
        return (count == null || "" == count || "".equals(count) || "null" == count || "null".equals(count)) ? "0" : count;
    }


}
