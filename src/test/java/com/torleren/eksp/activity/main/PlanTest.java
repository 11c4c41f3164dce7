package com.torleren.eksp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.inuker.bluetooth.library.PillBox;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.ScreenTestCase;
import com.torleren.eksp.alarmclock.Alarms;
import com.torleren.eksp.backend.SyncApi;
import com.torleren.eksp.bluetooth.BoxProtocol;
import com.torleren.eksp.camera.CameraPreview;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.view.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Editing the plan (by hand, by scan, by download) and writing it to the box. */
public class PlanTest extends ScreenTestCase {

    /** The screen started for a result, built from the intent as a device hands it over (through a parcel). */
    private static <T extends Activity> T start(Class<T> type, IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    private static void handBack(Activity caller, IntentForResult started, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static IntentForResult next(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static TimePicker picker(View v) {
        if (v instanceof TimePicker) {
            return (TimePicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TimePicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The dose screen the plan opens next, then the times screen, as a user fills them in. */
    private static void doseAndTime(Activity plan, String dose, int hour) {
        IntentForResult du = next(plan);
        SetDUActivity doseScreen = start(SetDUActivity.class, du);
        ((EditText) doseScreen.findViewById(R.id.edittext_du)).setText(dose);
        doseScreen.findViewById(R.id.head_right_text).performClick();
        handBack(plan, du, doseScreen);
        IntentForResult time = next(plan);
        SetTimeActivity timeScreen = start(SetTimeActivity.class, time);
        timeScreen.findViewById(R.id.layout_addtime).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        picker(dialog.getWindow().getDecorView()).setTime(hour, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        timeScreen.findViewById(R.id.head_right_text).performClick();
        handBack(plan, time, timeScreen);
    }

    private static IntentForResult addMenu(Activity plan, int item) {
        plan.findViewById(R.id.head_right_btn).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_items)).getChildAt(item).performClick();
        return next(plan);
    }

    /** A camera frame (grey bytes) showing this bar code. */
    private static void showBarcode(String code) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 300, 120);
        byte[] grey = new byte[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                grey[y * matrix.getWidth() + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        CameraPreview.put(grey, matrix.getWidth(), matrix.getHeight());
    }

    @Test
    public void planIsDownloadedAddedToByHandAndByScanAndSaved() throws Exception {
        String uid = signIn("小李");
        JsonObject uploaded = new JsonObject();
        for (String[] kv : new String[][]{{"local_id", "7"}, {"med_name", "维生素C"}, {"take_time", "09:00 / 21:00"},
                {"usedqty", "1"}, {"unit", "片"}, {"createtime", "2026-01-01"}, {"med_id", "A1"}, {"uid", uid}}) {
            uploaded.addProperty(kv[0], kv[1]);
        }
        backend.api(SyncApi.class).items("MedicationPlanAddSync", uid).add(uploaded);
        MedicationPlanActivity plan = Robolectric.setupActivity(MedicationPlanActivity.class);
        ListView list = (ListView) plan.rightFragment.getView().findViewById(R.id.mpListView);
        // the server holds another plan than this phone
        waitFor(() -> plan.findViewById(R.id.info_hint).getVisibility() == View.VISIBLE);
        plan.findViewById(R.id.tv_addSer).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("09:00 / 21:00", ((TextView) row(list, 0).findViewById(R.id.textview_medtime)).getText().toString());

        IntentForResult pick = addMenu(plan, 0);
        MedicinesListActivity medicines = start(MedicinesListActivity.class, pick);
        ((EditText) medicines.findViewById(R.id.filter_edit)).setText("布洛芬");
        ((ListView) medicines.findViewById(R.id.medicines_lv)).performItemClick(null, 0, 0);
        handBack(plan, pick, medicines);
        doseAndTime(plan, "2", 8);

        IntentForResult scan = addMenu(plan, 1);
        showBarcode("6901234567892");
        handBack(plan, scan, start(MipcaActivityCapture.class, scan));
        waitFor(() -> shadowOf(plan).peekNextStartedActivityForResult() != null);
        doseAndTime(plan, "1", 20);
        assertEquals(3, count(list));

        plan.findViewById(R.id.button_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        List<MedicinesInfo_Entity> saved = new EkspDao(RuntimeEnvironment.getApplication()).getMedicinesPlan(uid);
        assertEquals(Arrays.asList("维生素C", "布洛芬", "阿莫西林"), Arrays.asList(saved.get(0).getEksp_name_zh(),
                saved.get(1).getEksp_name_zh(), saved.get(2).getEksp_name_zh()));
        assertEquals("2 08:00", saved.get(1).getDose() + " " + saved.get(1).getEksp_time());
        Intent toBox = shadowOf(plan).getNextStartedActivity();
        assertEquals(AddToBoxActivityNew.class.getName(), toBox.getComponent().getClassName());
        assertEquals(3, ((List<?>) toBox.getSerializableExtra("medList")).size());
    }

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
        IntentForResult show = next(add);
        BoxShowActivity box = start(BoxShowActivity.class, show);
        box.findViewById(slot).performClick();
        handBack(add, show, box);
    }

    @Test
    public void chosenSlotsAreWrittenToTheBoxAndTheirAlarmsSet() {
        String uid = signIn("小李");
        PillBox.clear();
        PillBox box = PillBox.place("C0:FF:EE:00:B0:02");
        MedBoxInfo_Entity stored = new MedBoxInfo_Entity();
        stored.setMac(box.mac);
        stored.setName("iMBox-B002");
        Share.putObject(ShareKeys.MED_BOX_INFO, stored);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AddToBoxActivityNew.class).putExtra("medList",
                new ArrayList<>(Arrays.asList(medicine("阿司匹林", "08:00 / 20:00"), medicine("二甲双胍", "12:00"),
                        medicine("维生素C", "07:00"))));
        AddToBoxActivityNew add = Robolectric.buildActivity(AddToBoxActivityNew.class, in).setup().get();
        choose(add, 0, R.id.iv_m2);
        choose(add, 1, R.id.iv_m5);
        choose(add, 2, R.id.noadd);
        assertTrue(((RadioButton) add.findViewById(R.id.rb_m2)).isChecked());
        assertTrue(((RadioButton) add.findViewById(R.id.rb_m5)).isChecked());

        add.findViewById(R.id.head_right_text).performClick();
        // the medicine without a slot is left out, once confirmed
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor(add::isFinishing);
        assertEquals("08:00 / 20:00", box.plan(2));
        assertEquals("12:00", box.plan(5));
        List<MedicinesInfo_Entity> synced = new EkspDao(RuntimeEnvironment.getApplication()).getMedicinesPlanSync(uid);
        assertEquals(2, synced.size());
        assertEquals(BoxProtocol.toHexString(box.planUuid), synced.get(0).getUuid());
        assertEquals(3, Alarms.getAlarmsCursor(add.getContentResolver()).getCount());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("addBoxOk", sent.get(sent.size() - 1).getAction());
    }
}
