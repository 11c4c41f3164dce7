package com.torleren.eksp.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.backend.BoxApi;
import com.torleren.eksp.entity.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FamilyTest extends AppTestCase {

    private void type(int row, String text) {
        // each row opens an input dialog whose save button keeps the text
        activity.findViewById(row).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        d.findViewById(R.id.btn_pos).performClick();
    }

    AddUserActivity activity;

    @Test
    public void aMemberNeedsANameAndIsAddedWithAHeadImage() {
        UserInfo me = login("13800000041");
        activity = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        activity.findViewById(R.id.ll_add).performClick();
        assertEquals("请填写昵称作为区分", ShadowToast.getTextOfLatestToast());

        // the cropped picture comes back as the crop screen hands it
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data",
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        type(R.id.rl_truename, "奶奶");
        type(R.id.rl_tel, "13800000042");
        activity.findViewById(R.id.ll_add).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
        JsonObject member = backend.userByPhone("13800000042");
        assertEquals("奶奶", member.get("truename").getAsString());
        assertTrue(member.get("headimg").getAsString().startsWith("http://"));
        assertEquals(1, backend.api(BoxApi.class).headImages.size());
        assertEquals(me.getId(), backend.api(BoxApi.class).familyOf.get(member.get("id").getAsString()));
    }
}
