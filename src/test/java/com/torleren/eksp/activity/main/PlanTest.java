/*
 * Drives the medication plan screens. MedicationPlanActivity gathers entries from the backend,
 * from the medicine list and from a barcode scan, each followed by the dose and time screens, then
 * saves them and passes the list to AddToBoxActivityNew. Each screen opened for a result is
 * started by hand from the recorded request and its result is fed back with handBack, so the steps
 * run in the order the real screens would. The box tests place a simulated PillBox, map rows to
 * slots through BoxShowActivity, and check the plan written to the box, the synced records, the
 * alarms and the final broadcast.
 */
package com.torleren.eksp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.inuker.bluetooth.library.PillBox;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.ScreenTestCase;
import com.torleren.eksp.alarmclock.Alarms;
import com.torleren.eksp.backend.SyncApi;
import com.torleren.eksp.bluetooth.BoxProtocol;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.utils.BluetoothHolder;
import com.torleren.eksp.view.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Editing the plan (by hand, by scan, by download) and writing it to the box. */
public class PlanTest extends ScreenTestCase {

    /** The dose screen the plan opens next, then the times screen, as a user fills them in. */
    private static void doseAndTime(Activity plan, String dose, int hour) {
        // Reads the request the plan screen has just made, starts the dose screen with it and
        // hands its result back. The request for the times screen only exists once that result has
        // been returned.
        IntentForResult du = startedForResult(plan);
        SetDUActivity doseScreen = start(SetDUActivity.class, du);
        type(doseScreen, R.id.edittext_du, dose);
        click(doseScreen, R.id.head_right_text);
        handBack(plan, du, doseScreen);
        IntentForResult time = startedForResult(plan);
        SetTimeActivity timeScreen = start(SetTimeActivity.class, time);
        click(timeScreen, R.id.layout_addtime);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to hour:00:00 through the TimePicker found in the dialog's view tree.
        find(dialog.getWindow().getDecorView(), TimePicker.class).setTime(hour, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the new time reaches the list before the times screen is
        // confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        click(timeScreen, R.id.head_right_text);
        handBack(plan, time, timeScreen);
    }

    @Test
    public void planIsDownloadedAddedToByHandAndByScanAndSaved() throws Exception {
        String uid = signIn("小李");
        JsonObject uploaded = new JsonObject();
        // Builds a server plan record field by field. take_time joins two times with " / ", the
        // form the list row later shows.
        for (String[] kv : new String[][]{{"local_id", "7"}, {"med_name", "维生素C"}, {"take_time", "09:00 / 21:00"},
                {"usedqty", "1"}, {"unit", "片"}, {"createtime", "2026-01-01"}, {"med_id", "A1"}, {"uid", uid}}) {
            uploaded.addProperty(kv[0], kv[1]);
        }
        // Puts the record in the backend's MedicationPlanAddSync items for this user, so the plan
        // screen finds a server plan that differs from the empty one on the phone.
        backend.api(SyncApi.class).items("MedicationPlanAddSync", uid).add(uploaded);
        MedicationPlanActivity plan = start(MedicationPlanActivity.class);
        ListView list = (ListView) plan.rightFragment.getView().findViewById(R.id.mpListView);
        // the server holds another plan than this phone
        waitFor(() -> plan.findViewById(R.id.info_hint).getVisibility() == View.VISIBLE);
        click(plan, R.id.tv_addSer);
        // Taking the server plan fills the list with its single entry.
        waitFor(() -> count(list) == 1);
        assertEquals("09:00 / 21:00", textOf(row(list, 0), R.id.textview_medtime));

        // Menu item 0 leads to MedicinesListActivity; item 1, further down, leads to the scan
        // screen.
        IntentForResult pick = addMenu(plan, 0);
        MedicinesListActivity medicines = start(MedicinesListActivity.class, pick);
        // Filtering leaves the typed medicine at the top, so clicking position 0 picks it.
        type(medicines, R.id.filter_edit, "布洛芬");
        ((ListView) medicines.findViewById(R.id.medicines_lv)).performItemClick(null, 0, 0);
        handBack(plan, pick, medicines);
        doseAndTime(plan, "2", 8);

        IntentForResult scan = addMenu(plan, 1);
        // Primes the capture screen with this code. The scanned entry becomes the third medicine
        // in the saved list.
        showBarcode("6901234567892");
        handBack(plan, scan, start(MipcaActivityCapture.class, scan));
        // The dose screen request only appears some time after the scan result, so it is waited
        // for.
        waitFor(() -> shadowOf(plan).peekNextStartedActivityForResult() != null);
        doseAndTime(plan, "1", 20);
        // One downloaded entry, one picked and one scanned.
        assertEquals(3, count(list));

        click(plan, R.id.button_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        List<MedicinesInfo_Entity> saved = new EkspDao(RuntimeEnvironment.getApplication()).getMedicinesPlan(uid);
        // The saved order follows the order of adding: server entry, list pick, then scan.
        assertEquals(Arrays.asList("维生素C", "布洛芬", "阿莫西林"), Arrays.asList(saved.get(0).getEksp_name_zh(),
                saved.get(1).getEksp_name_zh(), saved.get(2).getEksp_name_zh()));
        // Dose 2 and hour 8 from doseAndTime come back as "2 08:00" for the picked medicine.
        assertEquals("2 08:00", saved.get(1).getDose() + " " + saved.get(1).getEksp_time());
        // Saving also opens the box screen with all three entries under medList.
        assertEquals(3, ((List<?>) started(plan, AddToBoxActivityNew.class).getSerializableExtra("medList")).size());
    }

    /**
     * Every entry has the same id, dose and unit; only the name and the times differ, and several
     * times are joined with " / ".
     */
    private static MedicinesInfo_Entity medicine(String name, String times) {
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setId("1");
        m.setEksp_name_zh(name);
        m.setEksp_time(times);
        m.setDose("1");
        m.setUnit("片");
        return m;
    }

    /** Row i of the list gets a slot on the box screen (a slot view, or "noadd"). */
    private static void choose(AddToBoxActivityNew add, int i, int slot) {
        ListView list = (ListView) add.findViewById(R.id.listview);
        row(list, i).findViewById(R.id.btn_choiceBox).performClick();
        IntentForResult show = startedForResult(add);
        BoxShowActivity box = start(BoxShowActivity.class, show);
        click(box, slot);
        handBack(add, show, box);
    }

    @Test
    public void chosenSlotsAreWrittenToTheBoxAndTheirAlarmsSet() {
        String uid = signIn("小李");
        // Clears boxes left by earlier tests, then places one and stores its mac and name as the
        // user's box, so no device has to be picked.
        PillBox.clear();
        PillBox box = PillBox.place("C0:FF:EE:00:B0:02");
        storeBox(box.mac, "iMBox-B002");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddToBoxActivityNew.class).putExtra("medList",
                new ArrayList<>(Arrays.asList(medicine("阿司匹林", "08:00 / 20:00"), medicine("二甲双胍", "12:00"),
                        medicine("维生素C", "07:00"))));
        AddToBoxActivityNew add = start(AddToBoxActivityNew.class, in);
        choose(add, 0, R.id.iv_m2);
        choose(add, 1, R.id.iv_m5);
        choose(add, 2, R.id.noadd);
        // Each chosen slot shows as a checked radio button on this screen.
        assertTrue(((RadioButton) add.findViewById(R.id.rb_m2)).isChecked());
        assertTrue(((RadioButton) add.findViewById(R.id.rb_m5)).isChecked());

        click(add, R.id.head_right_text);
        // the medicine without a slot is left out, once confirmed
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Writing to the box finishes the screen when it is done, so the test waits for that.
        waitFor(add::isFinishing);
        // A slot keeps the times string as given, so both times of a two-time medicine go into one
        // entry.
        assertEquals("08:00 / 20:00", box.plan(2));
        assertEquals("12:00", box.plan(5));
        List<MedicinesInfo_Entity> synced = new EkspDao(RuntimeEnvironment.getApplication()).getMedicinesPlanSync(uid);
        // Only the two medicines with a slot are synced.
        assertEquals(2, synced.size());
        // The synced record carries the plan uuid the box holds, written as a hex string.
        assertEquals(BoxProtocol.toHexString(box.planUuid), synced.get(0).getUuid());
        // One alarm per dose time: two for slot 2 and one for slot 5, three in all. The medicine
        // without a slot adds none.
        assertEquals(3, Alarms.getAlarmsCursor(add.getContentResolver()).getCount());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("addBoxOk", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void boxPickedThatIsAlreadyConnectedGetsThePlan() {
        signIn("小李");
        PillBox.clear();
        PillBox box = PillBox.place("C0:FF:EE:00:B0:03");
        // Connects through the shared client first, so the box is already connected when it is
        // picked.
        BluetoothHolder.getBluetoothClient().connect(box.mac, (code, profile) -> { });
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddToBoxActivityNew.class).putExtra("medList",
                new ArrayList<>(Arrays.asList(medicine("阿司匹林", "08:00"))));
        AddToBoxActivityNew add = start(AddToBoxActivityNew.class, in);
        choose(add, 0, R.id.iv_m3);
        click(add, R.id.head_right_text);
        // no box stored yet: the tip leads to the device list
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The tip opens DeviceListActivityNew for a result. The result carries the box's mac and
        // name, as a picked device would.
        IntentForResult pick = startedForResult(add);
        assertEquals(DeviceListActivityNew.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra(BluetoothDevice.EXTRA_DEVICE, box.mac).putExtra(BluetoothDevice.EXTRA_NAME, "iMBox-B003"));
        waitFor(add::isFinishing);
        assertEquals("08:00", box.plan(3));
    }
}
