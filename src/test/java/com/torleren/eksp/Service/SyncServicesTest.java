/*
 * Tests the two sync services against the test backend. The upload test writes an unsent row of
 * each kind through the DAO, starts the upload service and waits until no unsent rows remain. It
 * then checks that each backend page got its rows with the right fields and that an alarm about
 * two minutes ahead restarts the upload. The download test fills the backend for a new user,
 * starts the download service and checks that the empty database is filled and that allSent() then
 * holds.
 */
package com.torleren.eksp.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.backend.SyncApi;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.BloodLipid;
import com.torleren.eksp.entity.MedicineDetail_Entity;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class SyncServicesTest extends AppTestCase {
    /**
     * Backend pages checked after upload, one for each kind addUnsentRows() writes;
     * MedicationRecordAdd is expected to hold two rows, the others one.
     */
    static final String[] PAGES = {"MedicationPlanAddSync", "MedicationRecordAdd", "UserBMI", "UserBloodFat",
            "UserRenalFunc", "UserHypertension", "UserCardiovascular", "UserSaltIntake", "MedicationMan"};

    private EkspDao dao;

    @Before
    public void openDao() {
        // Opened before each test on that test's Application.
        dao = new EkspDao(RuntimeEnvironment.getApplication());
    }

    /** One unsent row of each kind, written by the DAO methods the app's screens call. */
    private void addUnsentRows(String uid) {
        MedicinesInfo_Entity plan = new MedicinesInfo_Entity();
        plan.setId("12");
        plan.setEksp_name_zh("阿司匹林");
        plan.setEksp_time("08:00 / 20:00");
        plan.setDose("1");
        plan.setUnit("片");
        plan.setPosition("3");
        plan.setUuid("a1b2c3d4e5f60718");
        dao.saveMedicinesPlanSync(uid, Collections.singletonList(plan), "0");
        Medicine_Record_Entity record = new Medicine_Record_Entity();
        record.setMed_name("阿司匹林");
        record.setMed_time("1700000000000");
        record.setMed_isdose("1");
        record.setMed_position("3");
        record.setUuid("a1b2c3d4e5f60718");
        dao.insertRecord(record, uid);
        // The same entity is inserted again with a stamp 60000 ms later, giving two unsent records
        // and the expected count of 2.
        record.setMed_time("1700000060000");
        dao.insertRecord(record, uid);
        dao.insertBmi(uid, "1.70", "65", "0");
        BloodLipid lipid = new BloodLipid();
        lipid.setTc("5.1");
        dao.insertBloodLipid(uid, lipid);
        dao.insertEgrfTest(uid, "60", "男", "80", "umol/l", "90");
        dao.insertHdangerTest(uid, "70", "140", "90", "中危");
        dao.insertSaltTest(uid, "6.5");
        dao.insertIcvdTest(uid, "70", "140", "90", "5", "mmol/l", "低危");
        MedicineDetail_Entity detail = new MedicineDetail_Entity();
        detail.setUid(uid);
        detail.setMedicineName("布洛芬");
        detail.setDragCategory("成人");
        dao.insertMedicineDetail(detail);
    }

    private boolean allSent(String uid) {
        // Holds only when every kind written by addUnsentRows() has no unsent rows for the user;
        // the last check goes through queryMedicineDetails(4) rather than a per-user query.
        return dao.getUnuploadedMedicinesPlanSync(uid).isEmpty() && dao.getUnuploadedRecords(uid).isEmpty()
                && dao.getUnuploadedBmi(uid).isEmpty() && dao.getUnuploadedBloodLipids(uid).isEmpty()
                && dao.getUnuploadedEgrfTests(uid).isEmpty() && dao.getUnuploadedHdangerTests(uid).isEmpty()
                && dao.getUnuploadedSaltTests(uid).isEmpty() && dao.getUnuploadedIcvdTests(uid).isEmpty()
                && dao.queryMedicineDetails(4).isEmpty();
    }

    @Test
    public void uploadSendsEachKindMarksItSentAndReArms() {
        String uid = login("13800000001").getId();
        addUnsentRows(uid);
        // create() then startCommand(0, 1) runs the service as a start would, with flags 0 and
        // start id 1.
        Robolectric.buildService(ServiceLocationUpload.class).create().startCommand(0, 1);

        SyncApi sync = backend.api(SyncApi.class);
        // The upload finishes asynchronously, so waitFor idles the main looper until every row is
        // marked sent, failing after 10 s.
        waitFor(() -> allSent(uid));
        for (String page : PAGES) {
            // The page name is the assertion message, so a failure names the page.
            assertEquals(page, page.equals("MedicationRecordAdd") ? 2 : 1, sync.items(page, uid).size());
        }
        // Checks field mapping: the plan's eksp_time goes out as take_time and the salt value as
        // intake.
        assertEquals("08:00 / 20:00", sync.items("MedicationPlanAddSync", uid).get(0).get("take_time").getAsString());
        assertEquals("6.5", sync.items("UserSaltIntake", uid).get(0).get("intake").getAsString());

        // 两分钟后的闹钟再次启动上传
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The next alarm must lie more than 110 s ahead on the elapsed clock, close to the
        // two-minute period with room for time spent in the test.
        assertTrue(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() > 110000);
        // Fires the alarm by hand: the PendingIntent's saved intent goes to AlarmReceiver, which
        // must start ServiceLocationUpload again.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        assertEquals(ServiceLocationUpload.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadAfterLoginFillsEmptyDb() {
        String uid = login("13800000003").getId();
        SyncApi sync = backend.api(SyncApi.class);
        // Backend rows use the server's field names, which the download maps back to local fields,
        // as the assertions below check.
        sync.items("MedicationRecordAdd", uid).add(item("med_name", "阿司匹林", "istake", "1", "stamp", "1700000000000", "med_id", "u1"));
        sync.items("MedicationPlanAddSync", uid).add(item("local_id", "12", "med_name", "阿司匹林", "take_time", "08:00 / 20:00",
                "usedqty", "1", "unit", "片", "med_position", "3", "med_id", "u1", "statues", "0", "uid", uid));
        sync.items("MedicationMan", uid).add(item("med_name", "布洛芬", "med_type", "成人", "stamp", "1700000000001"));

        Robolectric.buildService(DownRecordSync.class).create().startCommand(0, 1);
        // Waits until the plan, a latest record time and a latest medicine detail time all exist,
        // so all three pages have been downloaded.
        waitFor(() -> dao.countMedicinesPlanSync(uid) == 1 && !dao.getLatestRecordTime(uid).isEmpty()
                && !dao.getLatestMedicineDetailTime(uid).isEmpty());
        List<MedicinesInfo_Entity> plan = dao.getMedicinesPlanSync(uid);
        assertEquals("08:00 / 20:00", plan.get(0).getEksp_time());
        assertEquals("3", plan.get(0).getPosition());
        // The latest record time is the stamp of the single downloaded record.
        assertEquals("1700000000000", dao.getLatestRecordTime(uid));
        assertEquals("布洛芬", dao.queryMedicineDetails(1).get(0).getMedicineName());
        // Downloaded rows are stored as already sent, so none is queued for upload again.
        assertTrue(allSent(uid));
    }

    /**
     * Builds a JSON object from alternating key and value strings, each added as a string
     * property; the argument count must be even or the last key has no value.
     */
    private static JsonObject item(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }
}
