/*
 * Exercises the doctor hub activity through a Robolectric ActivityController; its view pager holds
 * the doctor list at page 0 and the chat at page 1. Tests log in, start the hub, find the
 * fragments by their pager tags, and drive them while reading the DoctorApi store: follows per
 * user, sent messages and doctor replies. The After step tears the controller down, so every test
 * must call startHub first. Filtering by province, hospital and department narrows the list,
 * following a doctor makes them the chat tab's doctor, and the chat sends text and images and
 * shows replies.
 */
package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torleren.eksp.activity.mine.DoctorsTest.names;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.backend.DoctorApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dropdownmenu.CascadingMenuView;
import com.torleren.eksp.entity.ChatMessage;
import com.torleren.eksp.entity.Doctor_entity;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

public class DoctorHubTest extends AppTestCase {
    private String uid;
    private DoctorApi api;
    /**
     * Kept so closeHub can take the activity through pause, stop and destroy. It is null until
     * startHub runs.
     */
    private ActivityController<DoctorInfoActivity> controller;
    private FragmentActivity hub;

    @Before
    public void openHub() {
        uid = login("13800000001").getId();
        api = backend.api(DoctorApi.class);
    }

    @After
    public void closeHub() {
        controller.pause().stop().destroy();
    }

    private void startHub() {
        // setup runs create, start and resume and makes the activity visible, so the pager's
        // fragments are attached before the tests look them up.
        controller = Robolectric.buildActivity(DoctorInfoActivity.class).setup();
        hub = controller.get();
    }

    private <T> T page(int index) {
        // Builds the tag that FragmentPagerAdapter gives each page: "android:switcher:", the
        // pager's view id, and the position. The cast is unchecked, so the caller's declared type
        // picks the fragment class.
        return (T) hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.doctor_viewpager + ":" + index);
    }

    @Test
    public void filterFollowAndMyDoctorShowsIt() {
        startHub();
        FragmentDoctorList list = page(0);
        ListView doctors = ((PullToRefreshListView) list.doctorListLayout).getRefreshableView();
        // Before any filter, the first page shows ten doctors.
        waitFor(() -> names(doctors).size() == 10);

        // The cascading menu's first child is the province list.
        ListView provinces = (ListView) find(list.dropDownMenu, CascadingMenuView.class).getChildAt(0);
        // The province at position 3 narrows the list to six doctors across three hospitals, going
        // by the backend's doctor data.
        provinces.performItemClick(null, 3, 3);
        waitFor(() -> names(doctors).size() == 6 && list.hospitalListView.getAdapter().getCount() == 3);
        // Hospital 2 narrows the list to three doctors, then department 1 narrows it to one.
        list.hospitalListView.performItemClick(null, 2, 2);
        waitFor(() -> names(doctors).equals(Arrays.asList("张丽", "陈刚", "冯静")));
        list.departmentListView.performItemClick(null, 1, 1);
        waitFor(() -> names(doctors).equals(Arrays.asList("冯静")));

        // The row entity's isgz turns "1" only after the backend accepts the follow, so the wait
        // covers the round trip.
        row(doctors, 0).findViewById(R.id.doc_item_bind).performClick();
        Doctor_entity shown = (Doctor_entity) rows(doctors).getItem(0);
        waitFor(() -> "1".equals(shown.getIsgz()));
        assertEquals(Set.of("10"), api.follows.get(uid));
        provinces.performItemClick(null, 0, 0); // 不限省份: any area and hospital, still 内科
        // Position 0 clears area and hospital, but the department filter stays, leaving four
        // doctors with the followed one first.
        waitFor(() -> names(doctors).equals(Arrays.asList("冯静", "周杰", "赵敏", "张明")));

        // Switching to the second tab loads the followed doctor into the chat header.
        click(hub, R.id.head_radio_button_history);
        TextView name = hub.findViewById(R.id.head_txt);
        waitFor(() -> "冯静".equals(name.getText().toString()));
        assertEquals("深圳示例医院", textOf(hub, R.id.head_txt_hospital));
    }

    /** 关注赵敏后打开聊天页，等她的名字显示出来 */
    private FragmentMyDoctor chatWithFollowedDoctor() {
        // Seeds the follow directly in the backend store, so the chat tab finds doctor "4" without
        // going through the list.
        api.follows.put(uid, new HashSet<>(Arrays.asList("4")));
        startHub();
        click(hub, R.id.head_radio_button_history);
        TextView name = hub.findViewById(R.id.head_txt);
        waitFor(() -> "赵敏".equals(name.getText().toString()));
        FragmentMyDoctor chat = page(1);
        return chat;
    }

    @Test
    public void chatSendsTextAndImageAndShowsTheDoctorsReply() throws Exception {
        FragmentMyDoctor chat = chatWithFollowedDoctor();

        type(hub, R.id.chat_input, "最近血压偏高");
        click(hub, R.id.chat_send);
        // messages is the backend's list of sent chat messages, in send order.
        waitFor(() -> api.messages.size() == 1);
        assertEquals("最近血压偏高", api.messages.get(0).get("context").getAsString());

        click(hub, R.id.chat_image);
        // The image button asks for a picture for a result, and the test answers that request
        // itself.
        Intent pick = shadowOf(hub).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The screen resolves the content uri to a file through the _data column. A RoboCursor
        // registered for this uri therefore returns the temp file's path.
        Uri uri = Uri.parse("content://photos.test/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_data"));
        cursor.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(hub.getContentResolver()).setCursor(uri, cursor);
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> api.messages.size() == 2);
        JsonObject image = api.messages.get(1);
        // An uploaded image message carries a url containing AnsDocImage, with the current user as
        // sender.
        assertTrue(image.get("imgurl").getAsString().contains("AnsDocImage"));
        assertEquals(uid, image.get("ansfrom").getAsString());

        // Stores a reply from doctor 4 to this user, then runs one refresh pass directly instead
        // of waiting for its timer.
        api.reply("4", uid, "请按时服药");
        chat.refreshTask.run();
        ListView messages = hub.findViewById(R.id.chat_listview);
        // Three rows are expected: sent text, sent image, and received reply. Row 1 shows its
        // image view, and row 2 is not marked as sent.
        waitFor(() -> messages.getChildCount() == 3);
        assertEquals("请按时服药", textOf(messages.getChildAt(2), R.id.chat_item_content));
        assertFalse(((ChatMessage) messages.getAdapter().getItem(2)).isSend());
        assertEquals(View.VISIBLE, messages.getChildAt(1).findViewById(R.id.chat_item_image).getVisibility());
    }

    @Test
    public void chatRefreshAfterSignOutKeepsTheScreen() {
        FragmentMyDoctor chat = chatWithFollowedDoctor();

        // signed out, the tab shown again reads no user; the next timed refresh still runs
        Share.remove(ShareKeys.USER_INFO);
        chat.setUserVisibleHint(true);
        chat.refreshTask.run();
        waitForToast("没有找到医生");
        // The header keeps the doctor it already showed rather than clearing.
        assertEquals("赵敏", textOf(hub, R.id.head_txt));
    }
}
