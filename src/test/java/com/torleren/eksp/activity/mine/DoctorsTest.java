package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.backend.DoctorApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Doctor_entity;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DoctorsTest extends AppTestCase {
    private String uid;

    @Before
    public void logIn() {
        ToastHelper.instance = null;
        uid = login("13800000001").getId();
    }

    private Set<String> followed() {
        return backend.api(DoctorApi.class).follows.get(uid);
    }

    /** The names a doctor list shows, in order. */
    private static List<String> names(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((Doctor_entity) adapter.getItem(i)).getTruename());
        }
        return names;
    }

    private Doctor_entity doctor(String id) {
        for (JsonElement d : backend.data("doctors").getAsJsonArray("doctors")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) {
                Doctor_entity doctor = new Gson().fromJson(d, Doctor_entity.class);
                doctor.setIsgz("0");
                return doctor;
            }
        }
        throw new AssertionError(id);
    }

    private Activity details(Doctor_entity doctor) {
        Intent intent = new Intent().putExtra("docinfo", doctor);
        return Robolectric.buildActivity(DoctorDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void detailsFollowAndUnfollow() {
        Activity activity = details(doctor("4"));
        TextView follow = activity.findViewById(R.id.head_right_text);
        assertEquals("赵敏", ((TextView) activity.findViewById(R.id.docinfo_name)).getText().toString());
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        waitFor(() -> "取消关注".equals(follow.getText().toString()));
        assertEquals(Set.of("4"), followed());
        follow.performClick();
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertTrue(followed().isEmpty());
    }

    @Test
    public void followOfUnknownDoctorShowsTheRefusal() {
        Doctor_entity gone = new Gson().fromJson("{\"id\":\"99\",\"truename\":\"无\",\"isgz\":\"0\"}", Doctor_entity.class);
        Activity activity = details(gone);
        activity.findViewById(R.id.head_right_text).performClick();
        waitFor(() -> "医生不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", ((TextView) activity.findViewById(R.id.head_right_text)).getText().toString());
    }

    private void search(Activity activity, String keyword) {
        ((TextView) activity.findViewById(R.id.et_foundstr)).setText(keyword);
        activity.findViewById(R.id.bt_found).performClick();
    }

    @Test
    public void searchKeepsHistoryAndShowsEachSearchsOwnResults() {
        Activity activity = Robolectric.buildActivity(FindDoctorActivity.class).setup().get();
        ListView results = ((PullToRefreshListView) activity.findViewById(R.id.lv_resultList)).getRefreshableView();
        search(activity, "张");
        waitFor(() -> names(results.getAdapter()).equals(Arrays.asList("张丽", "张明")));
        search(activity, "杭州");
        waitFor(() -> names(results.getAdapter()).equals(Arrays.asList("孙丽", "钱进", "赵敏")));
        search(activity, "张");
        assertEquals(Arrays.asList("张", "杭州"), Share.getObject(ShareKeys.SEARCH_HISTORY));

        Activity again = Robolectric.buildActivity(FindDoctorActivity.class).setup().get();
        ListView history = again.findViewById(R.id.lv_history);
        assertEquals(2, history.getAdapter().getCount());
        history.performItemClick(null, 1, 1);
        ListView found = ((PullToRefreshListView) again.findViewById(R.id.lv_resultList)).getRefreshableView();
        waitFor(() -> names(found.getAdapter()).size() == 3);
    }

    @Test
    public void searchPagesOnPullUp() {
        Activity activity = Robolectric.buildActivity(FindDoctorActivity.class).setup().get();
        PullToRefreshListView results = activity.findViewById(R.id.lv_resultList);
        search(activity, "");
        waitFor(() -> names(results.getRefreshableView().getAdapter()).size() == 10);
        results.setRefreshing(true);
        waitFor(() -> names(results.getRefreshableView().getAdapter()).size() == 12);
        assertEquals(null, Share.getObject(ShareKeys.SEARCH_HISTORY));
    }
}
