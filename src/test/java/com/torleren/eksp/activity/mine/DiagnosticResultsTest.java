/*
 * Drives the diagnostic-results list and its add and update screens against the DoctorApi store in
 * the test backend, which keys rows by the logged-in user's id. Each test logs in, starts the list
 * or form, and waits for UI text or backend state. The submit helper plays the part of the
 * framework: it launches the screen the list asked for, fills it in, submits it, and hands
 * RESULT_OK back so the list reloads. The tests check the empty message, row contents, validation
 * toasts, and a failed load followed by a tap that reloads.
 */
package com.torleren.eksp.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.backend.Backend;
import com.torleren.eksp.backend.DoctorApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class DiagnosticResultsTest extends AppTestCase {
    private String uid;

    @Before
    public void logIn() {
        // The id keys the backend's diagnoses map, so later assertions read this user's rows only.
        uid = login("13800000001").getId();
    }

    /** Submits the add/edit screen started by the list, and hands its result back to the list. */
    private void submit(Activity list, Class<? extends Activity> screen, String date, String result) {
        // Takes the intent the list started for a result. The same intent object goes back through
        // receiveResult at the end, so the reply matches the list's own request.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Starts the form with the list's intent, so any extras, such as the row being edited,
        // reach it.
        Activity form = start(screen, started);
        // A null date leaves the field as the form filled it. The add case relies on that being
        // today, which listAddAndEdit checks.
        if (date != null) {
            type(form, R.id.et_time, date);
        }
        type(form, R.id.et_result, result);
        click(form, R.id.bt_sumbit);
        // Saving happens asynchronously, so only a finishing form proves the submit went through.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
    }

    private String shown(ListView listView, int row) {
        // Each adapter item is a String array: index 0 holds the date and index 1 the result text.
        return ((String[]) listView.getAdapter().getItem(row))[1];
    }

    @Test
    public void listAddAndEdit() {
        Activity list = start(DiagnosticResultsActivity.class);
        TextView empty = list.findViewById(R.id.tv_empty);
        // No diagnoses are stored yet, so the first load ends on the empty message.
        waitFor(() -> "没有找到您的诊断结果".equals(empty.getText().toString()));

        click(list, R.id.head_right_btn);
        submit(list, DiagnosticResultsAddActivity.class, null, "高血压");
        ListView listView = list.findViewById(R.id.lv_dr);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        // Uses the same pattern as the stored dates, for example "2020-02-29".
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((String[]) listView.getAdapter().getItem(0))[0]);

        // Tapping row 0 opens the edit screen for that row, and submit asserts that it is
        // DiagnosticResultsUpdateActivity.
        listView.performItemClick(null, 0, 0);
        submit(list, DiagnosticResultsUpdateActivity.class, "2020-02-29", "高血压二级");
        waitFor(() -> "高血压二级".equals(shown(listView, 0)));
        List<JsonObject> stored = backend.api(DoctorApi.class).diagnoses.get(uid);
        // A single stored row after the edit proves the update replaced the entry rather than
        // adding a second one.
        assertEquals(1, stored.size());
        assertEquals("2020-02-29", stored.get(0).get("createtime").getAsString());
    }

    @Test
    public void reloadWithNoResultsLeftEmptiesTheList() {
        JsonObject kept = new JsonObject();
        kept.addProperty("id", "1");
        kept.addProperty("createtime", "2020-02-29");
        kept.addProperty("result", "高血压");
        // A mutable copy, because the test later clears it to empty the store behind the open
        // list.
        List<JsonObject> rows = new ArrayList<>(List.of(kept));
        backend.api(DoctorApi.class).diagnoses.put(uid, rows);
        Activity list = start(DiagnosticResultsActivity.class);
        ListView listView = list.findViewById(R.id.lv_dr);
        waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);

        // the last result goes elsewhere while the add screen is open; coming back reloads the list
        click(list, R.id.head_right_btn);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        // Clearing the very list the backend holds removes the row without going through the app.
        rows.clear();
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        TextView empty = list.findViewById(R.id.tv_empty);
        // Reaching zero rows proves that an empty reply replaces the old rows rather than keeping
        // them.
        waitFor(() -> listView.getAdapter().getCount() == 0);
        assertEquals("没有找到您的诊断结果", empty.getText().toString());
    }

    @Test
    public void addStopsOnEmptyResultBadOrFutureDate() {
        Activity form = start(DiagnosticResultsAddActivity.class);
        TextView date = form.findViewById(R.id.et_time);
        // Each case holds the date to set (null keeps the field as it is), the result text, and
        // the expected toast. "2021-02-30" is not a real date, and "2999-01-01" lies after today.
        String[][] cases = {{null, "", "请输入诊断结果"}, {"2021-02-30", "头痛", "时间格式错误"},
                {"2999-01-01", "头痛", "选择时间不能大于今天"}};
        for (String[] c : cases) {
            if (c[0] != null) {
                date.setText(c[0]);
            }
            type(form, R.id.et_result, c[1]);
            click(form, R.id.bt_sumbit);
            assertEquals(c[2], toast());
        }
        // The form is still open and nothing is stored, so every case stopped before any request
        // was saved.
        assertTrue(!form.isFinishing() && backend.api(DoctorApi.class).diagnoses.isEmpty());
    }

    @Test
    public void failedLoadOffersReloadOnTap() {
        AtomicInteger calls = new AtomicInteger();
        // The first call throws, so the first load fails. Later calls get Backend.fail("none"),
        // which the list must show as the plain empty message, not as a failure.
        backend.on("GetDiagnostion", r -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("down");
            }
            return Backend.fail("none");
        });
        Activity list = start(DiagnosticResultsActivity.class);
        TextView empty = list.findViewById(R.id.tv_empty);
        waitFor(() -> "加载失败，请点击重新加载".equals(empty.getText().toString()));
        // The thrown exception reaches the user as this server-error toast.
        assertEquals("服务器异常", toast());

        // Tapping the empty view sends a second request, which takes the handler's Backend.fail
        // branch.
        click(list, R.id.empty);
        waitFor(() -> "没有找到您的诊断结果".equals(empty.getText().toString()));
    }
}
