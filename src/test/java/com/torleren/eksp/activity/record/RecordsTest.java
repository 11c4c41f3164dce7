/*
 * Robolectric test of the records tab of the main screen, with data written directly through
 * EkspDao. The data is dose records for the logged-in user and for another user, plus a
 * one-medicine plan with uuid PLAN1. It opens the tab and idles the main looper so the tab's
 * fragment has built its views. It then checks each page in turn: the week list and day labels,
 * the study graph, the month calendar and list, and the expandable plan history. One record is
 * written while the home tab is showing, to prove the records tab reloads when reopened.
 */
package com.torleren.eksp.activity.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.MainActivityNew;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.NamedCount;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.view.StudyGraphView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecordsTest extends AppTestCase {

    /**
     * Records are stored against uid and plan uuid PLAN1, with the time as epoch milliseconds in
     * text; dosed is 1 for taken and 0 for not taken.
     */
    private static void record(EkspDao dao, String uid, String name, Calendar day, String dosed) {
        Medicine_Record_Entity r = new Medicine_Record_Entity();
        r.setMed_name(name);
        r.setMed_time(String.valueOf(day.getTimeInMillis()));
        r.setMed_isdose(dosed);
        r.setMed_position("3");
        r.setUuid("PLAN1");
        dao.insertRecord(r, uid);
    }

    @Test
    public void weekMonthAndHistoryPagesShowTheUsersRecordsAndPlans() {
        UserInfo user = login("13800000061");
        EkspDao dao = new EkspDao(RuntimeEnvironment.getApplication());
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        Calendar other = (Calendar) today.clone();
        // other is another day of the current month: the 1st, or the 2nd when today is the 1st.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        record(dao, user.getId(), "阿司匹林", today, "1");
        record(dao, user.getId(), "维生素C", other, "0");
        // This record belongs to another user and must appear nowhere.
        record(dao, "someone else", "钙片", today, "1");
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setEksp_name_zh("阿司匹林");
        m.setEksp_time("12:00");
        m.setDose("1");
        m.setUnit("片");
        m.setPosition("3");
        m.setUuid("PLAN1");
        dao.saveMedicinesPlanSync(user.getId(), Arrays.asList(m), "0");

        MainActivityNew main = start(MainActivityNew.class);
        click(main, R.id.line_record);
        shadowOf(Looper.getMainLooper()).idle();
        View host = main.fragments.get(3).getView();

        ListView week = (ListView) host.findViewById(R.id.lv_week);
        // The week page lists only this user's records for today: one, dosed.
        assertEquals(1, week.getAdapter().getCount());
        View row = week.getAdapter().getView(0, null, week);
        assertEquals("阿司匹林", textOf(row, R.id.list_item_text));
        assertEquals("已服", textOf(row, R.id.list_item_isdose));
        // another day picked, a dose read on the home tab, then back to the records tab: today is marked with it
        int[] days = {R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5, R.id.m6, R.id.m7};
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 maps Monday to 0 and
        // Sunday to 6, matching m1 to m7; Wednesday (4) gives 9 % 7 = 2, label m3.
        int todayIndex = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        host.findViewById(days[(todayIndex + 1) % 7]).performClick();
        click(main, R.id.line_main);
        record(dao, user.getId(), "阿司匹林", today, "0");
        click(main, R.id.line_record);
        for (int i = 0; i < 7; i++) {
            // Although another day was picked, only today's label is white after returning, so the
            // tab goes back to today.
            assertEquals(i == todayIndex, ((TextView) host.findViewById(days[i])).getCurrentTextColor() == Color.WHITE);
        }
        // The record written while the home tab was showing is listed, so the list is reloaded.
        assertEquals(2, week.getAdapter().getCount());

        String day = new SimpleDateFormat("yyyy-MM-dd").format(other.getTime());
        for (NamedCount c : ((StudyGraphView) host.findViewById(R.id.study_graph)).getStudyGraphItems()) {
            // The day of month is read from the item name after its first three characters; today
            // has two records and the other day one undosed record, giving expected counts 2 and
            // 0, and -1 for any other day.
            int dayOfMonth = Integer.parseInt(c.name.substring(3));
            assertEquals(c.name, dayOfMonth == today.get(Calendar.DAY_OF_MONTH) ? 2
                    : dayOfMonth == other.get(Calendar.DAY_OF_MONTH) ? 0 : -1, c.count);
        }
        // Calendar cells are tagged with their yyyy-MM-dd date; picking the other day fills the
        // month list with its single undosed record.
        host.findViewById(R.id.calendar).findViewWithTag(day).performClick();
        ListView month = (ListView) host.findViewById(R.id.lv_month);
        assertEquals(1, month.getAdapter().getCount());
        assertEquals("未服", textOf(month.getAdapter().getView(0, null, month), R.id.list_item_isdose));

        ExpandableListView history = (ExpandableListView) host.findViewById(R.id.expandableListView);
        // History has one group for the one saved plan, and its child names the planned medicine.
        assertEquals(1, history.getExpandableListAdapter().getGroupCount());
        assertEquals("阿司匹林", textOf(history.getExpandableListAdapter().getChildView(0, 0, true, null, history),
                R.id.tv_medicineinfo_name));
    }
}
