/*
 * Tests adding a family member and switching to one. Adding goes through AddUserActivity: the crop
 * result is fed in directly through onActivityResult with request code 3, rows are filled through
 * their input dialogs, and the backend is checked for the new user, the uploaded head image and
 * the family link in BoxApi.familyOf. Switching starts from a connected box for the current user
 * and a backend member linked to them. It checks that picking the member replaces USER_INFO and
 * MED_BOX_INFO in Share, drops the old connection and broadcasts "disconnect".
 */
package com.torleren.eksp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.inuker.bluetooth.library.PillBox;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.backend.BoxApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.MedBoxInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.BluetoothHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FamilyTest extends AppTestCase {

    private void type(int row, String text) {
        // each row opens an input dialog whose save button keeps the text
        activity.findViewById(row).performClick();
        // The latest dialog is the one just opened by the row click.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        d.findViewById(R.id.btn_pos).performClick();
    }

    /**
     * Held in a field so the row-filling helper can reach it.
     */
    AddUserActivity activity;

    @Test
    public void aMemberNeedsANameAndIsAddedWithAHeadImage() {
        UserInfo me = login("13800000041");
        activity = start(AddUserActivity.class);
        click(activity, R.id.ll_add);
        // Saving before a nickname is given only toasts.
        assertEquals("请填写昵称作为区分", toast());

        // the cropped picture comes back as the crop screen hands it
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        type(R.id.rl_truename, "奶奶");
        type(R.id.rl_tel, "13800000042");
        click(activity, R.id.ll_add);
        // The add is asynchronous: the screen finishes with result 1 once the member is created.
        waitFor(() -> activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
        JsonObject member = backend.userByPhone("13800000042");
        assertEquals("奶奶", member.get("truename").getAsString());
        // Exactly one head image must reach the backend, and its http URL is stored as the
        // member's headimg.
        assertTrue(member.get("headimg").getAsString().startsWith("http://"));
        assertEquals(1, backend.headImages.size());
        // familyOf maps the new member's id to the id of the user who added them.
        assertEquals(me.getId(), backend.api(BoxApi.class).familyOf.get(member.get("id").getAsString()));
    }

    @Test
    public void theFamilyIsListedAndSwitchingTakesTheMembersBox() {
        UserInfo me = login("13800000051");
        // The current user's box is stored and connected, so the switch can be seen to drop it.
        storeBox("C0:FF:EE:00:00:51", null);
        PillBox.clear();
        PillBox.place("C0:FF:EE:00:00:51");
        BluetoothHolder.getBluetoothClient().connect("C0:FF:EE:00:00:51", new BleConnectResponse() {
            public void onResponse(int code, BleGattProfile data) {
            }
        });
        JsonObject member = backend.addUser("13800000052");
        // Password, box address and box name are set on the backend record so the switch can load
        // them; familyOf then links the member to the current user.
        member.addProperty("password", "520520");
        member.addProperty("macaddress", "C0:FF:EE:00:00:52");
        member.addProperty("medicine", "药盒52");
        backend.api(BoxApi.class).familyOf.put(member.get("id").getAsString(), me.getId());

        final SwitchUserActivity a = start(SwitchUserActivity.class);
        final ListView list = (ListView) a.findViewById(R.id.lv_content);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Two rows are expected, and the member is picked at position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> "13800000052".equals(((UserInfo) Share.getObject(ShareKeys.USER_INFO)).getPhone()));
        assertEquals("C0:FF:EE:00:00:52", ((MedBoxInfo_Entity) Share.getObject(ShareKeys.MED_BOX_INFO)).getMac());
        // After the switch, the old box's connect status reads 0.
        assertEquals(0, BluetoothHolder.getBluetoothClient().getConnectStatus("C0:FF:EE:00:00:51"));
        boolean told = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any broadcast whose action is "disconnect" counts.
            told |= "disconnect".equals(i.getAction());
        }
        assertTrue(told);
    }
}
