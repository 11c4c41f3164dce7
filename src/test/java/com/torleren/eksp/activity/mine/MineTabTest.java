/*
 * Drives the "我" tab inside MainActivityNew, both signed out and signed in. It uses the
 * ScreenTestCase helpers, the test backend, the EkspDao plan store and the PillBox test device.
 * openMine starts the main screen, closes the update dialog, switches to the tab, and takes the
 * view of fragment 4. Each test seeds the user, box and plan it needs before calling openMine.
 * Checks cover the screen each row opens, the box name and MAC text, the three box switches stored
 * in Share, order badges driven by ShopApi coupons, and removing then reconnecting a box.
 */
package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.PillBox;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.MainActivityNew;
import com.torleren.eksp.activity.ScreenTestCase;
import com.torleren.eksp.activity.main.OperationActivity;
import com.torleren.eksp.activity.order.MyOrderActivity;
import com.torleren.eksp.backend.ShopApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.view.UpdateDialog;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "我" tab: signed out and in, the box and its switches, the box's removal and connection, the rows. */
public class MineTabTest extends ScreenTestCase {

    /**
     * Set by openMine. The opens helper and the badge and box tests reach the tab through it.
     */
    private MainActivityNew main;
    private View mine;

    private void openMine() {
        main = start(MainActivityNew.class);
        // the update offer comes first, out of the way
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.line_mine);
        // Idling the main looper runs the tab switch, so the fragment's view exists when it is
        // read.
        shadowOf(main.getMainLooper()).idle();
        mine = main.fragments.get(4).getView();
    }

    /** The screen a tap on this view opens. */
    private String opens(int id) {
        mine.findViewById(id).performClick();
        // getNextStartedActivity takes the started intent off the queue, so each call sees the
        // screen its own click opened.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedOutTheAccountRowsLeadToLogin() {
        openMine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nologinLayout).getVisibility());
        // Signed out, every one of these account rows leads to LoginActivity, while rl_explain
        // opens without a login.
        for (int id : new int[]{R.id.button_login, R.id.rl_mydoc, R.id.rl_allmed, R.id.ll_1, R.id.rl_mypurse,
                R.id.rl_consumption, R.id.rl_diagnosis}) {
            assertEquals(LoginActivity.class.getName(), opens(id));
        }
        assertEquals(OperationActivity.class.getName(), opens(R.id.rl_explain));
    }

    @Test
    public void signedInTheBoxSwitchesAndRowsShow() {
        String uid = signIn("小李");
        // The stored MAC "C0:FF:EE:00:B0:03" must show without colons, as "C0FFEE00B003".
        storeBox("C0:FF:EE:00:B0:03", "iMBox-B003");
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setEksp_name_zh("阿司匹林");
        m.setEksp_time("08:00");
        m.setPosition("1");
        // One plan row at position 1 gives the tab a dose time to show and the all-medicines list
        // a row.
        new EkspDao(RuntimeEnvironment.getApplication()).saveMedicinesPlanSync(uid, Collections.singletonList(m), "0");
        openMine();
        assertEquals(View.GONE, mine.findViewById(R.id.nologinLayout).getVisibility());
        assertEquals("小李", textOf(mine, R.id.text_nickname));
        assertEquals("iMBox-B003", textOf(mine, R.id.tv_boxname));
        assertEquals("C0FFEE00B003", textOf(mine, R.id.tv_boxmac));
        assertFalse(textOf(mine, R.id.tv_medtime).isEmpty());

        // Sound is clicked once, lost twice, and shock not at all. For sound and lost, the default
        // passed to getBoolean differs from the expected value, so the checks fail unless the
        // clicks stored a value.
        mine.findViewById(R.id.tb_boxsound).performClick();
        mine.findViewById(R.id.tb_boxlost).performClick();
        mine.findViewById(R.id.tb_boxlost).performClick();
        assertFalse(Share.getBoolean(ShareKeys.BOX_SOUND, true));
        assertTrue(Share.getBoolean(ShareKeys.BOX_SHOCK, true));
        assertTrue(Share.getBoolean(ShareKeys.BOX_LOST, false));

        assertEquals(DoctorInfoActivity.class.getName(), opens(R.id.rl_mydoc));
        assertEquals(MyPurseActivtiy.class.getName(), opens(R.id.rl_mypurse));
        assertEquals(ConsumeRecordActivity.class.getName(), opens(R.id.rl_consumption));
        assertEquals(DiagnosticResultsActivity.class.getName(), opens(R.id.rl_diagnosis));
        assertEquals(OperationActivity.class.getName(), opens(R.id.rl_explain));
        // The three order rows open MyOrderActivity with "from" set to "1", "2" and "3" in turn.
        int[] orders = {R.id.ll_1, R.id.ll_2, R.id.ll_3};
        for (int i = 0; i < 3; i++) {
            mine.findViewById(orders[i]).performClick();
            assertEquals("" + (i + 1), started(main, MyOrderActivity.class).getStringExtra("from"));
        }
        mine.findViewById(R.id.rl_allmed).performClick();
        Activity all = follow(main, AllMedInfoActivity.class);
        ListView list = (ListView) all.findViewById(R.id.mpListView);
        assertEquals("阿司匹林", textOf(row(list, 0), R.id.textview_medName));
    }

    @Test
    public void orderBadgesHideWhenNoneAreLeft() {
        String uid = signIn("小李");
        ShopApi shop = backend.api(ShopApi.class);
        // Two coupons for this user make the pay badge show "2".
        shop.giveCoupon(uid, "1001");
        shop.giveCoupon(uid, "1002");
        openMine();
        TextView badge = mine.findViewById(R.id.pay_order_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        // Empties the backend's coupon list in place, so the next fetch finds none.
        shop.coupons.get(uid).clear();
        FragmentMineNew page = (FragmentMineNew) main.fragments.get(4);
        // a reply to the tab's opening requests may still bring the two; each refresh asks again
        waitFor(() -> {
            page.refreshUi();
            return badge.getVisibility() == View.GONE;
        });
        // The pay_order_num3 badge is hidden as well once nothing is left.
        assertEquals(View.GONE, mine.findViewById(R.id.pay_order_num3).getVisibility());
    }

    @Test
    public void boxIsRemovedThenConnectAsksForOneAgain() {
        String uid = signIn("小李");
        PillBox.clear();
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setPosition("1");
        m.setEksp_time("08:00");
        // This uuid string spells the same eight bytes set as box.planUuid below, so the dose the
        // box holds matches this plan.
        m.setUuid("0011223344556677");
        new EkspDao(RuntimeEnvironment.getApplication()).saveMedicinesPlanSync(uid, Collections.singletonList(m), "0");
        storeBox("C0:FF:EE:00:B0:04", "iMBox-B004");
        // The backend user carries the same MAC, so the test can check removal by this field
        // becoming "".
        backend.user(uid).addProperty("macaddress", "C0:FF:EE:00:B0:04");
        openMine();
        // the box comes in range holding a dose: 连接药盒 connects and reads it, then only removal is offered
        PillBox box = PillBox.place("C0:FF:EE:00:B0:04");
        box.planUuid = new byte[]{0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
        // The dose sits at position 1, like the plan row, and is stamped with the current time in
        // seconds.
        box.takeDose(1, true, System.currentTimeMillis() / 1000);
        mine.findViewById(R.id.button_connect).performClick();
        // The connect button disappearing marks the connection and read as done.
        waitFor(() -> mine.findViewById(R.id.button_connect).getVisibility() == View.GONE);

        mine.findViewById(R.id.button_remove).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertNull(Share.getObject(ShareKeys.MED_BOX_INFO));
        assertEquals("药盒移除成功", toast());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.button_connect).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.button_remove).getVisibility());
        assertEquals("", textOf(mine, R.id.tv_boxmac));
        // Clearing the backend MAC happens after the local removal, hence the wait.
        waitFor(() -> "".equals(backend.user(uid).get("macaddress").getAsString()));
        // Closes the dialog open after removal through its btn_neg button, so the next check sees
        // the connect prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();

        mine.findViewById(R.id.button_connect).performClick();
        shadowOf(main.getMainLooper()).idle();
        // With no box stored, a tap on connect shows this Bluetooth message in a dialog instead of
        // connecting.
        assertEquals("手机需要通过蓝牙连接药盒。", textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.et_msg));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
