/*
 * Robolectric tests of EkspDao on the app's eksp.db database. They cover the schema's table count,
 * saving a medicine plan per user where a new save replaces the old one, and the day-based queries
 * over dose records. Data goes to user 7, and user 8 checks that nothing leaks between users. The
 * record carries the current time, so today's date string selects it.
 */
package com.torleren.eksp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EkspDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final EkspDao dao = new EkspDao(context);

    private static MedicinesInfo_Entity planEntry(String uuid) {
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setId("M002");
        m.setEksp_name_zh("阿司匹林");
        m.setEksp_time("08:00");
        m.setDose("1");
        m.setUnit("片");
        m.setPosition("3");
        m.setUuid(uuid);
        return m;
    }

    @Test
    public void planIsSavedAndReplaced() {
        // In LIKE, _ matches any one character, so this counts tables named eksp plus at least one
        // more character; 11 pins the schema, and adding or dropping such a table changes it.
        Cursor c = context.openOrCreateDatabase("eksp.db", 0, null)
                .rawQuery("select count(*) from sqlite_master where type='table' and name like 'eksp_%'", null);
        c.moveToFirst();
        assertEquals(11, c.getInt(0));

        dao.saveMedicinesPlanSync("7", Collections.singletonList(planEntry("0a1b2c3d")), "0");
        List<MedicinesInfo_Entity> plan = dao.getMedicinesPlanSync("7");
        assertEquals(1, plan.size());
        assertEquals("阿司匹林", plan.get(0).getEksp_name_zh());
        assertEquals("3", plan.get(0).getPosition());
        assertEquals("0a1b2c3d", dao.getLatestPlanUuid("7"));
        // Saving again with another uuid replaces the plan: still one entry, and the latest uuid
        // is the new one.
        dao.saveMedicinesPlanSync("7", Collections.singletonList(planEntry("ffee0011")), "0");
        assertEquals(1, dao.getMedicinesPlanSync("7").size());
        assertEquals("ffee0011", dao.getLatestPlanUuid("7"));
        assertTrue(dao.getMedicinesPlanSync("8").isEmpty());
    }

    @Test
    public void doseRecordCountsForItsDay() {
        Medicine_Record_Entity record = new Medicine_Record_Entity();
        record.setMed_name("阿司匹林");
        record.setMed_time(System.currentTimeMillis() + "");
        record.setMed_isdose("1");
        record.setMed_position("3");
        record.setUuid("0a1b2c3d");
        // hasRecord returns an Integer count: 0 before the insert, 1 after.
        assertEquals(0, (int) dao.hasRecord(record, "7"));
        dao.insertRecord(record, "7");
        assertEquals(1, (int) dao.hasRecord(record, "7"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        assertEquals(1, dao.getRecordsByDate(today, "7").size());
        assertEquals(1, dao.countDosedRecordsByPlan(today, "7", "0a1b2c3d"));
        assertEquals(0, dao.countUndosedRecords(today, "7"));
        // The threshold goes in as text and the count comes back as text: one day with one dosed
        // record of the plan reaches a threshold of 1 but not 2.
        assertEquals("1", dao.countDaysReachingThreshold("0a1b2c3d", "1"));
        assertEquals("0", dao.countDaysReachingThreshold("0a1b2c3d", "2"));
    }
}
