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
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class BoxScreensTest extends AppTestCase {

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
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return (MedicinesInfo_Entity) shadowOf(a).getResultIntent().getSerializableExtra("medicinesInfo");
    }

    @Test
    public void scanListsTheBoxOnceAndPickingItReturnsItsAddressAndName() {
        PillBox.clear();
        PillBox.place("C0:FF:EE:00:B0:07");
        DeviceListActivityNew a = Robolectric.buildActivity(DeviceListActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        ListView list = (ListView) a.findViewById(R.id.new_devices);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("扫描", ((TextView) a.findViewById(R.id.btn_cancel)).getText().toString());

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
        DeviceListActivityNew a = Robolectric.buildActivity(DeviceListActivityNew.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        PillBox.clear();
        a.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, ((ListView) a.findViewById(R.id.new_devices)).getAdapter().getCount());
        assertEquals("没有找到药盒，请断开药盒后重试", ((TextView) a.findViewById(R.id.empty)).getText().toString());
    }

    @Test
    public void doseIsRequiredThenReturnedWithItsUnit() {
        SetDUActivity a = Robolectric.buildActivity(SetDUActivity.class, with(SetDUActivity.class, medicine("阿司匹林", ""))).setup().get();
        a.findViewById(R.id.head_right_text).performClick();
        assertEquals("请填写剂量", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.edittext_du)).setText("2");
        a.findViewById(R.id.head_right_text).performClick();
        assertEquals("2", result(a).getDose());
        assertEquals("颗", result(a).getUnit());
    }

    private static TimePicker picker(View v) {
        if (v instanceof TimePicker) {
            return (TimePicker) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TimePicker p = picker(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Test
    public void timesAreRemovedAddedInOrderAndReturnedJoined() {
        SetTimeActivity a = Robolectric.buildActivity(SetTimeActivity.class,
                with(SetTimeActivity.class, medicine("阿司匹林", "08:00 / 20:00"))).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.image_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());

        a.findViewById(R.id.layout_addtime).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        picker(dialog.getWindow().getDecorView()).setTime(7, 30, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.head_right_text).performClick();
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
        BoxShowActivity box = Robolectric.buildActivity(BoxShowActivity.class, in).setup().get();
        box.findViewById(R.id.iv_m3).performClick();
        Intent picked = shadowOf(box).getResultIntent();
        assertEquals(1, picked.getIntExtra("position", -9));
        assertEquals(3, picked.getIntExtra("boxposition", -9));

        // what the box sync stores, shown on the plan screen's left tab
        m.setPosition("" + picked.getIntExtra("boxposition", 0));
        new EkspDao(RuntimeEnvironment.getApplication()).saveMedicinesPlanSync(user.getId(), Arrays.asList(m), "0");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MedicationPlanFragmentLeft()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) host.findViewById(R.id.mpListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("阿司匹林", ((TextView) row.findViewById(R.id.textview_medName)).getText().toString());
        assertEquals("08:00", ((TextView) row.findViewById(R.id.textview_medtime)).getText().toString());
    }

    @Test
    public void shakingHardTellsAndVibrates() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FindBoxActivity a = Robolectric.buildActivity(FindBoxActivity.class).setup().get();
        Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 9.8f, 3}).build());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{20, 9.8f, 3}).build());
        assertEquals("寻找蓝牙", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void theProcessPictureShowsAndBackCloses() {
        LiucActivity a = Robolectric.buildActivity(LiucActivity.class).setup().get();
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.intensify_image)).getDrawable() != null);
        a.findViewById(R.id.head_left_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
