/*
 * Checks the home screen of MainActivityNew against a plan and dose records written straight
 * through EkspDao. The helpers save a two-medicine plan at a time relative to now and record one
 * dose; the tests then start the activity and read its views. Signing in, starting screens,
 * clicking and polling come from ScreenTestCase. The countdown checks depend on the wall clock, so
 * each new plan is saved only after a wait that keeps the current minute from rolling over, and
 * the screen is refreshed with the "updateui" broadcast.
 */
package com.torleren.eksp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.MainActivityNew;
import com.torleren.eksp.activity.ScreenTestCase;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.view.UpdateDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home tab: the box's slots, today's doses, the ring, the countdown, the banner and its buttons. */
public class HomeTest extends ScreenTestCase {

    /**
     * Builds a plan entry with only the fields the home screen reads. Every entry gets the same
     * fixed uuid, the one also put on the dose record in takeAspirinNow.
     */
    static MedicinesInfo_Entity medicine(String name, String position, String times, String dose, String unit) {
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setEksp_name_zh(name);
        m.setPosition(position);
        m.setEksp_time(times);
        m.setDose(dose);
        m.setUnit(unit);
        m.setUuid("0011223344556677");
        return m;
    }

    /** Both medicines planned at the minute this many milliseconds from now. */
    private static void saveAt(EkspDao dao, String uid, long fromNow) {
        // Formats the time as 24-hour HH:mm. A negative fromNow puts the dose in the past: -60000
        // at 10:30:20 gives "10:29".
        String time = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + fromNow));
        // Fills slots 2 and 5, with doses 1 and 2, and leaves the other six slots empty, which the
        // slot-tag loop in the first test relies on.
        dao.saveMedicinesPlanSync(uid, Arrays.asList(medicine("阿司匹林", "2", time, "1", "片"),
                medicine("二甲双胍", "5", time, "2", "粒")), "0");
    }

    /** Waits until the minute has a second past its start and a few seconds before its end. */
    private static void awayFromAMinutesEnds() throws InterruptedException {
        // Reads the clock afresh on each check and polls every 200 ms. From second 55 it sleeps
        // until second 1 of the next minute, about six seconds.
        while (Calendar.getInstance().get(Calendar.SECOND) == 0 || Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(200);
        }
    }

    /** 2 号仓的阿司匹林此刻服下 */
    private static void takeAspirinNow(EkspDao dao, String uid) {
        Medicine_Record_Entity taken = new Medicine_Record_Entity();
        taken.setMed_name("阿司匹林");
        // Stamped with the current epoch milliseconds as a string, so the dose falls on today.
        taken.setMed_time(System.currentTimeMillis() + "");
        taken.setMed_isdose("1");
        taken.setMed_position("2");
        taken.setUuid("0011223344556677");
        dao.insertRecord(taken, uid);
    }

    @Test
    public void homeShowsThePlanTodaysDosesAndTheNextDose() throws Exception {
        String uid = signIn("小李");
        EkspDao dao = new EkspDao(RuntimeEnvironment.getApplication());
        // Planned a minute ago, so both doses are already due when the screen opens.
        saveAt(dao, uid, -60000);
        takeAspirinNow(dao, uid);

        MainActivityNew main = start(MainActivityNew.class);
        assertEquals("小李", textOf(main, R.id.tv_name));
        // Each slot view is looked up by the resource name iv_m<n>. A filled slot is tagged "1"
        // and an empty one "0"; only slots 2 and 5 are filled by saveAt.
        for (int slot = 1; slot <= 8; slot++) {
            int id = main.getResources().getIdentifier("iv_m" + slot, "id", main.getPackageName());
            assertEquals(slot == 2 || slot == 5 ? "1" : "0", main.findViewById(id).getTag());
        }
        assertEquals("1", textOf(main, R.id.tv_atm));
        // One of the two due doses is recorded, so the ring reads 1 of 2, that is 50.0.
        assertEquals("50.0", textOf(main, R.id.tv_percentage));
        // planned anew away from a minute's ends, so the minute shown can't roll on while it is read: every dose
        // time a minute past runs to tomorrow's first dose, 23 h 59 min away; one an hour on, less some seconds, is 01:00
        awayFromAMinutesEnds();
        saveAt(dao, uid, -60000);
        main.sendBroadcast(new Intent("updateui"));
        waitFor(() -> "23".equals(textOf(main, R.id.tv_lasthour)) && "59".equals(textOf(main, R.id.tv_lastminute)));
        awayFromAMinutesEnds();
        saveAt(dao, uid, 3600000);
        main.sendBroadcast(new Intent("updateui"));
        waitFor(() -> "01".equals(textOf(main, R.id.tv_lasthour)) && "00".equals(textOf(main, R.id.tv_lastminute)));
        waitFor(() -> main.findViewById(R.id.ll_banner).getVisibility() == View.VISIBLE);

        // a slot's detail
        click(main, R.id.iv_m5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_medicineinfo).getVisibility());
        assertEquals("二甲双胍", textOf(main, R.id.tv_medicineinfo_name));
        // The detail text combines dose 2 and the unit of the slot-5 entry.
        assertEquals("每次2粒", textOf(main, R.id.tv_medicineinfo_dose));
        // Tapping the empty slot 1 hides the detail panel again.
        click(main, R.id.iv_m1);
        assertEquals(View.GONE, main.findViewById(R.id.ll_medicineinfo).getVisibility());

        // the overview lists the 8 slots
        click(main, R.id.tv_overview);
        Activity slots = follow(main, MedicinesListOverviewActivity.class);
        ListView list = (ListView) slots.findViewById(R.id.listview);
        assertEquals(8, count(list));
        // Rows follow slot order: row 0 is the empty slot 1, row 1 is slot 2 and row 4 is slot 5.
        assertEquals("空药仓", textOf(row(list, 0), R.id.list_item_text));
        assertEquals("阿司匹林", textOf(row(list, 1), R.id.list_item_text));
        assertEquals("2粒 / 次", textOf(row(list, 4), R.id.list_item_unit));

        // With a user signed in, the image opens OperationActivity rather than the login screen.
        click(main, R.id.iv_showImage);
        started(main, OperationActivity.class);
    }

    @Test
    public void aCommaLocaleAndAMedicineWithoutASlotStillShowTheRingAndTheDetail() {
        // Keeps the default locale and restores it in finally, so the German setting, which uses a
        // decimal comma, can't leak into later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            String uid = signIn("小李");
            EkspDao dao = new EkspDao(RuntimeEnvironment.getApplication());
            // The first entry has an empty position and so sits in no slot. It still counts toward
            // the ring, giving 1 of 2, and it must not stop slot 2 from showing its detail.
            dao.saveMedicinesPlanSync(uid, Arrays.asList(medicine("维生素C", "", "09:00", "1", "片"),
                    medicine("阿司匹林", "2", "08:00", "1", "片")), "0");
            takeAspirinNow(dao, uid);

            MainActivityNew main = start(MainActivityNew.class);
            // The percentage is still expected with a dot under the German locale.
            assertEquals("50.0", textOf(main, R.id.tv_percentage));
            click(main, R.id.iv_m2);
            assertEquals("阿司匹林", textOf(main, R.id.tv_medicineinfo_name));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withoutAUserTheShowImageOnlyAsksForLogin() {
        // No signIn here, so no user is stored.
        MainActivityNew main = start(MainActivityNew.class);
        click(main, R.id.iv_showImage);
        started(main, LoginActivity.class);
        // After the login screen, no other activity may have been started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void findBoxAsksForTheBoxAgain() {
        signIn("小李");
        MainActivityNew main = start(MainActivityNew.class);
        // With a user signed in, the home screen shows an UpdateDialog. It is dismissed so the
        // dialog beneath it can be reached.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // getShownDialogs().get(0) is the first dialog shown. Its negative button declines, which
        // produces the toast about finding the box.
        ShadowDialog.getShownDialogs().get(0).findViewById(R.id.btn_neg).performClick();
        assertEquals("在首页左上角点击找药盒可以重新连接药盒哦！", toast());
        click(main, R.id.btn_find);
        // Drains the main looper so the click on btn_find has shown that first dialog again before
        // it is checked.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
    }
}
