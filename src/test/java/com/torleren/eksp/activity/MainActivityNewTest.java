/*
 * Exercises the main screen against the test backend and a PillBox placed at a fixed address
 * before each test. Users are signed in with login, and screens are started through the shared
 * test-case helpers. The tests switch the five bottom tabs and follow the update dialog to either
 * an install intent or a rejected, deleted file. They also pick a box from the device list and
 * check that it is stored locally and on the backend account. Finally, they preload dose events in
 * the box and check that these become today's records matched to the saved plan.
 */
package com.torleren.eksp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.main.DeviceListActivityNew;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.Medicine_Record_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.BluetoothHolder;
import com.torleren.eksp.view.ConfirmDialog;
import com.torleren.eksp.view.UpdateDialog;
import com.inuker.bluetooth.library.PillBox;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen: its tabs, the update check, binding a box and reading the box's dose events. */
public class MainActivityNewTest extends ScreenTestCase {
    static final String MAC = "C0:FF:EE:00:B0:01";
    PillBox box;

    @Before
    public void boxInRange() {
        // Clearing before placing means each test starts with only the box placed here; other
        // boxes are added inside the tests that need them.
        PillBox.clear();
        box = PillBox.place(MAC);
    }

    @Test
    public void fiveTabsSwitch() {
        login("13800000001");
        MainActivityNew main = start(MainActivityNew.class);
        int[] tabs = {R.id.line_circle, R.id.line_knowledge, R.id.line_main, R.id.line_record, R.id.line_mine};
        int[] labels = {R.id.bottom_circle, R.id.bottom_knowledge, R.id.bottom_main, R.id.bottom_record, R.id.bottom_mine};
        // Tabs are visited as circle, knowledge, record, mine and then back to main (index 2).
        // Every tab is checked once as the selected one, and the walk ends on home.
        for (int i : new int[]{0, 1, 3, 4, 2}) {
            click(main, tabs[i]);
            shadowOf(main.getMainLooper()).idle();
            assertSame(main.fragments.get(i), main.getCurrentFragment());
            for (int j = 0; j < 5; j++) {
                // On each visit exactly the picked fragment is visible, and only its label has
                // color 0xFF4FE9DD; the other four labels show 0xFF7A7A7A.
                assertEquals(i == j, main.fragments.get(j).isVisible());
                assertEquals(i == j ? 0xFF4FE9DD : 0xFF7A7A7A, ((TextView) main.findViewById(labels[j])).getCurrentTextColor());
            }
        }
    }

    @Test
    public void recordTabAsksForLoginWithoutUser() {
        // No login here, so no user is stored. The record tab starts the login screen instead,
        // while home stays visible and the record fragment is never added.
        MainActivityNew main = start(MainActivityNew.class);
        click(main, R.id.line_record);
        started(main, LoginActivity.class);
        assertTrue(main.fragments.get(2).isVisible());
        assertFalse(main.fragments.get(3).isAdded());
    }

    /** The update offered at start, downloaded; the package manager reads the file as this app signed by signer. */
    private MainActivityNew downloadUpdate(String signer) {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // The installed package gets signature 0a0b, and the archive's signature comes from
        // signer. Passing 0a0b therefore gives a match, and any other value gives a mismatch.
        shadowOf(packages).getInternalMutablePackageInfo(name).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = name;
        archive.signatures = new Signature[]{new Signature(signer)};
        shadowOf(packages).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "EKSP.apk").getPath(), archive);
        MainActivityNew main = start(MainActivityNew.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog update = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The dialog message must equal the version content the test backend serves under its
        // account data.
        assertEquals(backend.data("account").getAsJsonObject("version").get("content").getAsString(),
                textOf(update.getWindow().getDecorView(), R.id.et_msg));
        // Storage is mounted before confirming because the download is expected as EKSP.apk in the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        update.findViewById(R.id.btn_pos).performClick();
        return main;
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
        MainActivityNew main = downloadUpdate("0a0b");
        // The install intent is started only after the download completes, so the test polls for
        // it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must be byte-for-byte the stub at stubs/data/EKSP.apk.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/data/EKSP.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void updateSignedByAnotherKeyIsDeletedNotInstalled() {
        MainActivityNew main = downloadUpdate("0c0d");
        // Signer 0c0d differs from the installed 0a0b, so verification fails. A toast appears, no
        // activity starts, and the downloaded file no longer exists.
        waitForToast("安装包校验失败");
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "EKSP.apk").exists());
    }

    @Test
    public void promptLeadsToTheDeviceListAndTheChosenBoxIsStoredAndReported() {
        UserInfo user = login("13800000002");
        MainActivityNew main = start(MainActivityNew.class);
        // This user has no stored box, and the first dialog shown at start is the prompt to
        // connect one over Bluetooth.
        ConfirmDialog prompt = (ConfirmDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("手机需要通过蓝牙连接药盒。", textOf(prompt.getWindow().getDecorView(), R.id.et_msg));
        prompt.findViewById(R.id.btn_pos).performClick();
        // Confirming starts the device list for a result. The captured request is then replayed
        // into a real DeviceListActivityNew.
        IntentForResult pick = startedForResult(main);
        Activity devices = start(DeviceListActivityNew.class, pick);
        ListView list = (ListView) devices.findViewById(R.id.new_devices);
        // Twelve seconds of looper time let the device list find the placed box before its first
        // row is clicked.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(12));
        list.getAdapter().getView(0, null, list).performClick();
        handBack(main, pick, devices);
        assertEquals(MAC, ((MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO)).getMac());
        // The address reaches the backend account asynchronously, so the test polls for macaddress
        // before checking the reported medicine name.
        waitFor(() -> backend.user(user.getId()).has("macaddress")
                && MAC.equals(backend.user(user.getId()).get("macaddress").getAsString()));
        assertEquals("iMBox-B001", backend.user(user.getId()).get("medicine").getAsString());
        // The picked address must finally reach connect status 2 on the shared client.
        waitFor(() -> BluetoothHolder.getBluetoothClient().getConnectStatus(MAC) == 2);
    }

    @Test
    public void boxPickedWhileAnotherIsConnectedIsConnected() {
        login("13800000005");
        // The box is stored before start, so the screen reaches status 2 for it without any prompt
        // being answered.
        storeBox(MAC, "iMBox-00B0");
        MainActivityNew main = start(MainActivityNew.class);
        waitFor(() -> BluetoothHolder.getBluetoothClient().getConnectStatus(MAC) == 2);
        String other = "C0:FF:EE:00:B0:02";
        PillBox.place(other);
        // The pick is delivered straight to onActivityResult with request code 9, skipping the
        // device list. Afterwards the new address must reach status 2 and the first must drop to
        // 0.
        main.onActivityResult(9, Activity.RESULT_OK, new Intent()
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other).putExtra(BluetoothDevice.EXTRA_NAME, "iMBox-B002"));
        waitFor(() -> BluetoothHolder.getBluetoothClient().getConnectStatus(other) == 2);
        assertEquals(0, BluetoothHolder.getBluetoothClient().getConnectStatus(MAC));
    }

    /** 方案 0011223344556677 中每次一片的药 */
    private static MedicinesInfo_Entity planned(String name, String time, String position) {
        MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();
        medicine.setEksp_name_zh(name);
        medicine.setEksp_time(time);
        medicine.setDose("1");
        medicine.setPosition(position);
        medicine.setUuid("0011223344556677");
        return medicine;
    }

    @Test
    public void storedBoxIsReadIntoRecordsAndShown() throws Exception {
        UserInfo user = login("13800000003");
        storeBox(MAC, "iMBox-00B0");
        MedicinesInfo_Entity medicine = planned("阿司匹林", "08:00", "3");
        EkspDao dao = new EkspDao(RuntimeEnvironment.getApplication());
        // The plan is saved synchronously before start, so it is already in the database when the
        // box is read.
        dao.saveMedicinesPlanSync(user.getId(), Collections.singletonList(medicine), "0");
        box.planUuid = new byte[]{0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
        long now = System.currentTimeMillis() / 1000;
        // There are two events in slot 3, one now and one a minute earlier, differing in the
        // boolean. Both must become today's records.
        box.takeDose(3, true, now);
        box.takeDose(3, false, now - 60);

        MainActivityNew main = start(MainActivityNew.class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> dao.getRecordsByDate(today, user.getId()).size() == 2);
        // After the read, the box reports zero records, so reading drains it.
        assertEquals(0, box.records());
        List<Medicine_Record_Entity> records = dao.getRecordsByDate(today, user.getId());
        assertEquals("阿司匹林", records.get(0).getMed_name());
        assertEquals("3", records.get(0).getMed_position());
        // The home screen's tv_atm must settle at "1" from these records before the record tab is
        // opened.
        waitFor(() -> "1".equals(textOf(main, R.id.tv_atm)));
        click(main, R.id.line_record);
        shadowOf(main.getMainLooper()).idle();
        // After the tab switch, the week list must show two rows for the two records read.
        assertEquals(2, ((ListView) main.findViewById(R.id.lv_week)).getAdapter().getCount());
    }

    @Test
    public void boxRecordsAreKeptWhenThePlanHasAMedicineWithoutASlot() {
        UserInfo user = login("13800000004");
        storeBox(MAC, "iMBox-00B0");
        // The first plan entry has an empty position, so it cannot match any box slot.
        MedicinesInfo_Entity unslotted = planned("维生素C", "09:00", "");
        MedicinesInfo_Entity medicine = planned("阿司匹林", "08:00", "3");
        EkspDao dao = new EkspDao(RuntimeEnvironment.getApplication());
        dao.saveMedicinesPlanSync(user.getId(), Arrays.asList(unslotted, medicine), "0");
        box.planUuid = new byte[]{0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
        box.takeDose(3, true, System.currentTimeMillis() / 1000);

        start(MainActivityNew.class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Exactly one record results, named after the slotted medicine. The slotless entry neither
        // matches the slot 3 event nor stops the other entry from matching.
        waitFor(() -> dao.getRecordsByDate(today, user.getId()).size() == 1);
        assertEquals("阿司匹林", dao.getRecordsByDate(today, user.getId()).get(0).getMed_name());
    }
}
