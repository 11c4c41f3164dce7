/*
 * Tests the pill-box screens one at a time, each started directly with the extras it reads. For
 * scanning, PillBox.place and clear set which boxes are present, and the main looper is advanced
 * 12 seconds so that a scan runs to its end. The dose, time and slot screens are given a
 * MedicinesInfo_Entity under "medicinesInfo", and the result intent they return is read back. The
 * plan tab is checked after a synced plan is written through EkspDao, and the shake test feeds
 * accelerometer events through Robolectric's sensor manager shadow.
 */
package com.torleren.eksp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;

import com.inuker.bluetooth.library.PillBox;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.view.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class BoxScreensTest extends AppTestCase {

    /**
     * The id is fixed at "12"; times is the " / "-joined string that the time screen parses and
     * returns.
     */
    private static MedicinesInfo_Entity medicine(String name, String times) {
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setId("12");
        m.setEksp_name_zh(name);
        m.setEksp_time(times);
        return m;
    }

    private static Intent with(Class<?> screen, MedicinesInfo_Entity m) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("medicinesInfo", m);
    }

    private static MedicinesInfo_Entity result(Activity a) {
        // Checks RESULT_OK before reading, so a screen that finished without a result fails here
        // instead of giving a null.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (MedicinesInfo_Entity) shadowOf(a).getResultIntent().getSerializableExtra("medicinesInfo");
    }

    @Test
    public void scanListsTheBoxOnceAndPickingItReturnsItsAddressAndName() {
        PillBox.clear();
        PillBox.place("C0:FF:EE:00:B0:07");
        DeviceListActivityNew a = start(DeviceListActivityNew.class);
        // After 12 seconds of looper time the scan has ended; the button reads 扫描 again, ready for
        // a rescan, and the one box is listed once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        ListView list = (ListView) a.findViewById(R.id.new_devices);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("扫描", textOf(a, R.id.btn_cancel));

        // Clicking the row returns the address, and a name ending in -B007, which matches the
        // address's last four hex digits.
        list.getAdapter().getView(0, null, list).performClick();
        Intent picked = shadowOf(a).getResultIntent();
        assertEquals("C0:FF:EE:00:B0:07", picked.getStringExtra(BluetoothDevice.EXTRA_DEVICE));
        assertTrue(picked.getStringExtra(BluetoothDevice.EXTRA_NAME).endsWith("-B007"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRescanThatFindsNothingKeepsNoOldRows() {
        PillBox.clear();
        PillBox.place("C0:FF:EE:00:B0:08");
        DeviceListActivityNew a = start(DeviceListActivityNew.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The box is removed before the rescan, so no rows from the first scan may remain and the
        // empty text must show.
        PillBox.clear();
        click(a, R.id.btn_cancel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, ((ListView) a.findViewById(R.id.new_devices)).getAdapter().getCount());
        assertEquals("没有找到药盒，请断开药盒后重试", textOf(a, R.id.empty));
    }

    @Test
    public void doseIsRequiredThenReturnedWithItsUnit() {
        SetDUActivity a = start(SetDUActivity.class, with(SetDUActivity.class, medicine("阿司匹林", "")));
        // Saving with no dose toasts and keeps the screen open; with dose 2, the result carries
        // that dose and the unit 颗, although no unit was chosen.
        click(a, R.id.head_right_text);
        assertEquals("请填写剂量", toast());
        assertFalse(a.isFinishing());

        type(a, R.id.edittext_du, "2");
        click(a, R.id.head_right_text);
        assertEquals("2", result(a).getDose());
        assertEquals("颗", result(a).getUnit());
    }

    @Test
    public void timesAreRemovedAddedInOrderAndReturnedJoined() {
        SetTimeActivity a = start(SetTimeActivity.class,
                with(SetTimeActivity.class, medicine("阿司匹林", "08:00 / 20:00")));
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Deleting row 0 removes 08:00. Adding 07:30 then puts it ahead of 20:00, so the returned
        // times are kept in time order.
        list.getAdapter().getView(0, null, list).findViewById(R.id.image_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());

        click(a, R.id.layout_addtime);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // find locates the custom TimePicker in the dialog's view tree, and idling the looper lets
        // posted work run before the screen saves.
        find(dialog.getWindow().getDecorView(), TimePicker.class).setTime(7, 30, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.head_right_text);
        assertEquals("07:30 / 20:00", result(a).getEksp_time());
    }

    @Test
    public void aPickedSlotIsReturnedAndTheSyncedPlanTabShowsTheMedicine() {
        UserInfo user = login("13800000031");
        MedicinesInfo_Entity m = medicine("阿司匹林", "08:00");
        m.setPosition("");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BoxShowActivity.class)
                .putExtra("list", new ArrayList<MedicinesInfo_Entity>(Arrays.asList(medicine("维生素C", "09:00"), m)))
                .putExtra("position", 1);
        BoxShowActivity box = start(BoxShowActivity.class, in);
        click(box, R.id.iv_m3);
        Intent picked = shadowOf(box).getResultIntent();
        // The position passed in comes back unchanged next to the chosen slot, 3; the default of
        // -9 makes a missing extra fail visibly.
        assertEquals(1, picked.getIntExtra("position", -9));
        assertEquals(3, picked.getIntExtra("boxposition", -9));

        // what the box sync stores, shown on the plan screen's left tab
        m.setPosition("" + picked.getIntExtra("boxposition", 0));
        new EkspDao(RuntimeEnvironment.getApplication()).saveMedicinesPlanSync(user.getId(), Arrays.asList(m), "0");
        // The left plan tab, shown for the logged-in user, lists the one synced medicine with its
        // name and time.
        ListView list = (ListView) show(new MedicationPlanFragmentLeft()).findViewById(R.id.mpListView);
        assertEquals(1, count(list));
        assertEquals("阿司匹林", textOf(row(list, 0), R.id.textview_medName));
        assertEquals("08:00", textOf(row(list, 0), R.id.textview_medtime));
    }

    @Test
    public void shakingHardTellsAndVibrates() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FindBoxActivity a = start(FindBoxActivity.class);
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading of only gravity gives no toast, while raising x to 20 shows the toast and
        // starts vibration.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 9.8f, 3}).build());
        assertEquals(null, toast());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{20, 9.8f, 3}).build());
        assertEquals("寻找蓝牙", toast());
        assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void theProcessPictureShowsAndBackCloses() {
        LiucActivity a = start(LiucActivity.class);
        // The process screen must have a picture set on its image view, and its back button
        // finishes it.
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.intensify_image)).getDrawable() != null);
        click(a, R.id.head_left_btn);
        assertTrue(a.isFinishing());
    }
}
