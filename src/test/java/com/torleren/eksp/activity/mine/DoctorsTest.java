/*
 * Checks three things: the follow toggle on the doctor details screen, the search screen with its
 * saved history and paging, and that a follow made from search results reaches the list fragment
 * behind it. Doctors come from the backend's "doctors" data, follows are read back from the
 * DoctorApi store for the logged-in user, and search history is read from Share. names is static
 * so that DoctorHubTest can read a doctor list's rows in order too.
 */
package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class DoctorsTest extends AppTestCase {
    private String uid;

    @Before
    public void logIn() {
        uid = login("13800000001").getId();
    }

    private Set<String> followed() {
        // The backend's follow set for this user, compared with Set.of to check its exact
        // contents.
        return backend.api(DoctorApi.class).follows.get(uid);
    }

    /** The names a doctor list shows, in order. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Items are Doctor_entity, and only truename is collected, in adapter order.
        for (int i = 0; i < count(list); i++) {
            names.add(((Doctor_entity) rows(list).getItem(i)).getTruename());
        }
        return names;
    }

    private Doctor_entity doctor(String id) {
        // Reads the doctor from the same backend data the screens load, so the details screen sees
        // the fields the server would send.
        for (JsonElement d : backend.data("doctors").getAsJsonArray("doctors")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) {
                Doctor_entity doctor = new Gson().fromJson(d, Doctor_entity.class);
                // Forces the not-followed state, so the test starts from the "关注" label whatever
                // the data holds.
                doctor.setIsgz("0");
                return doctor;
            }
        }
        // An unknown id fails the test, with the id as the message.
        throw new AssertionError(id);
    }

    private Activity details(Doctor_entity doctor) {
        // The details screen reads its doctor from the "docinfo" extra.
        return start(DoctorDetailsActivity.class, new Intent().putExtra("docinfo", doctor));
    }

    @Test
    public void detailsFollowAndUnfollow() {
        Activity activity = details(doctor("4"));
        TextView follow = activity.findViewById(R.id.head_right_text);
        assertEquals("赵敏", textOf(activity, R.id.docinfo_name));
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
        // Id "99" does not exist in the backend data, so the follow is refused and the button
        // keeps its label.
        Doctor_entity gone = new Gson().fromJson("{\"id\":\"99\",\"truename\":\"无\",\"isgz\":\"0\"}", Doctor_entity.class);
        Activity activity = details(gone);
        click(activity, R.id.head_right_text);
        waitForToast("医生不存在");
        assertEquals("关注", textOf(activity, R.id.head_right_text));
    }

    private void search(Activity activity, String keyword) {
        type(activity, R.id.et_foundstr, keyword);
        click(activity, R.id.bt_found);
    }

    @Test
    public void searchKeepsHistoryAndShowsEachSearchsOwnResults() {
        FragmentDoctorList doctorList = new FragmentDoctorList();
        // Hosts the list fragment in an activity, so the search screen it opens has a list behind
        // it to notify.
        FragmentActivity host = show(doctorList);
        click(host, R.id.found);
        Activity activity = follow(host, FindDoctorActivity.class);
        ListView results = ((PullToRefreshListView) activity.findViewById(R.id.lv_resultList)).getRefreshableView();
        search(activity, "张");
        // "张" matches two names. "杭州" then matches three doctors whose names lack it, and an
        // unmatched keyword empties the list.
        waitFor(() -> names(results).equals(Arrays.asList("张丽", "张明")));
        search(activity, "杭州");
        waitFor(() -> names(results).equals(Arrays.asList("孙丽", "钱进", "赵敏")));
        search(activity, "无此医生");
        waitFor(() -> names(results).isEmpty());
        // Searching "张" again leaves the history unchanged: three entries in first-search order.
        search(activity, "张");
        assertEquals(Arrays.asList("张", "杭州", "无此医生"), Share.getObject(ShareKeys.SEARCH_HISTORY));

        // a follow from the results tells the list behind, which shows that doctor followed
        waitFor(() -> names(results).size() == 2);
        // Following a result closes the search screen.
        row(results, 0).findViewById(R.id.doc_item_bind).performClick();
        waitFor(activity::isFinishing);
        ListView list = ((PullToRefreshListView) doctorList.doctorListLayout).getRefreshableView();
        // The list behind reloads with its first row followed, and the backend holds only doctor
        // "12".
        waitFor(() -> count(list) > 0 && "1".equals(((Doctor_entity) rows(list).getItem(0)).getIsgz()));
        assertEquals(Set.of("12"), followed());

        Activity again = start(FindDoctorActivity.class);
        ListView history = again.findViewById(R.id.lv_history);
        // A new search screen reads the same three entries back from Share.
        assertEquals(3, history.getAdapter().getCount());
        // Entry 1 is "杭州"; tapping it reruns that search and yields its three results.
        history.performItemClick(null, 1, 1);
        ListView found = ((PullToRefreshListView) again.findViewById(R.id.lv_resultList)).getRefreshableView();
        waitFor(() -> names(found).size() == 3);
    }

    @Test
    public void searchPagesOnPullUp() {
        Activity activity = start(FindDoctorActivity.class);
        PullToRefreshListView results = activity.findViewById(R.id.lv_resultList);
        // An empty keyword lists all doctors ten per page, and it is never stored in history, as
        // the last line checks.
        search(activity, "");
        waitFor(() -> names(results.getRefreshableView()).size() == 10);
        // Starting a refresh on the pull-to-refresh list loads the next page, bringing the total
        // to twelve.
        results.setRefreshing(true);
        waitFor(() -> names(results.getRefreshableView()).size() == 12);
        assertEquals(null, Share.getObject(ShareKeys.SEARCH_HISTORY));
    }
}
