package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.inuker.bluetooth.library.PillBox;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.MainActivityNew;
import com.torleren.eksp.activity.ScreenTestCase;
import com.torleren.eksp.activity.main.OperationActivity;
import com.torleren.eksp.activity.order.MyOrderActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.MedicinesInfo_Entity;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.view.UpdateDialog;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "我" tab: signed out and in, the box and its switches, the box's removal and connection, the rows. */
public class MineTabTest extends ScreenTestCase {

    private MainActivityNew main;
    private View mine;

    private void openMine() {
        main = Robolectric.setupActivity(MainActivityNew.class);
        // the update offer comes first, out of the way
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        main.findViewById(R.id.line_mine).performClick();
        shadowOf(main.getMainLooper()).idle();
        mine = main.fragments.get(4).getView();
    }

    /** The screen a tap on this view opens. */
    private String opens(int id) {
        mine.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    @Test
    public void signedOutTheAccountRowsLeadToLogin() {
        openMine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nologinLayout).getVisibility());
        for (int id : new int[]{R.id.button_login, R.id.rl_mydoc, R.id.rl_allmed, R.id.ll_1, R.id.rl_mypurse,
                R.id.rl_consumption, R.id.rl_diagnosis}) {
            assertEquals(LoginActivity.class.getName(), opens(id));
        }
        assertEquals(OperationActivity.class.getName(), opens(R.id.rl_explain));
    }

    @Test
    public void signedInTheBoxSwitchesAndRowsShow() {
        String uid = signIn("小李");
        MedBoxInfo_Entity box = new MedBoxInfo_Entity();
        box.setMac("C0:FF:EE:00:B0:03");
        box.setName("iMBox-B003");
        Share.putObject(ShareKeys.MED_BOX_INFO, box);
        MedicinesInfo_Entity m = new MedicinesInfo_Entity();
        m.setEksp_name_zh("阿司匹林");
        m.setEksp_time("08:00");
        m.setPosition("1");
        new EkspDao(RuntimeEnvironment.getApplication()).saveMedicinesPlanSync(uid, Collections.singletonList(m), "0");
        openMine();
        assertEquals(View.GONE, mine.findViewById(R.id.nologinLayout).getVisibility());
        assertEquals("小李", text(R.id.text_nickname));
        assertEquals("iMBox-B003", text(R.id.tv_boxname));
        assertEquals("C0FFEE00B003", text(R.id.tv_boxmac));
        assertFalse(text(R.id.tv_medtime).isEmpty());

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
        int[] orders = {R.id.ll_1, R.id.ll_2, R.id.ll_3};
        for (int i = 0; i < 3; i++) {
            mine.findViewById(orders[i]).performClick();
            Intent order = shadowOf(main).getNextStartedActivity();
            assertEquals(MyOrderActivity.class.getName(), order.getComponent().getClassName());
            assertEquals("" + (i + 1), order.getStringExtra("from"));
        }
        mine.findViewById(R.id.rl_allmed).performClick();
        Activity all = Robolectric.buildActivity(AllMedInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) all.findViewById(R.id.mpListView);
        assertEquals("阿司匹林", ((TextView) row(list, 0).findViewById(R.id.textview_medName)).getText().toString());
    }

    @Test
    public void boxIsRemovedThenConnectAsksForOneAgain() {
        String uid = signIn("小李");
        PillBox.clear();
        PillBox.place("C0:FF:EE:00:B0:04");
        MedBoxInfo_Entity box = new MedBoxInfo_Entity();
        box.setMac("C0:FF:EE:00:B0:04");
        box.setName("iMBox-B004");
        Share.putObject(ShareKeys.MED_BOX_INFO, box);
        backend.user(uid).addProperty("macaddress", box.getMac());
        openMine();

        mine.findViewById(R.id.button_remove).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertNull(Share.getObject(ShareKeys.MED_BOX_INFO));
        assertEquals("药盒移除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.tv_boxmac));
        waitFor(() -> "".equals(backend.user(uid).get("macaddress").getAsString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();

        mine.findViewById(R.id.button_connect).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("手机需要通过蓝牙连接药盒。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_msg)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
