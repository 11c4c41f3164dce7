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
import com.torleren.eksp.utils.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiagnosticResultsTest extends AppTestCase {
    private String uid;

    @Before
    public void logIn() {
        ToastHelper.instance = null;
        uid = login("13800000001").getId();
    }

    /** Submits the add/edit screen started by the list, and hands its result back to the list. */
    private void submit(Activity list, Class<? extends Activity> screen, String date, String result) {
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(screen, started).setup().get();
        if (date != null) {
            ((TextView) form.findViewById(R.id.et_time)).setText(date);
        }
        ((TextView) form.findViewById(R.id.et_result)).setText(result);
        form.findViewById(R.id.bt_sumbit).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
    }

    private String shown(ListView listView, int row) {
        return ((String[]) listView.getAdapter().getItem(row))[1];
    }

    @Test
    public void listAddAndEdit() {
        Activity list = Robolectric.buildActivity(DiagnosticResultsActivity.class).setup().get();
        TextView empty = list.findViewById(R.id.tv_empty);
        waitFor(() -> "没有找到您的诊断结果".equals(empty.getText().toString()));

        list.findViewById(R.id.head_right_btn).performClick();
        submit(list, DiagnosticResultsAddActivity.class, null, "高血压");
        ListView listView = list.findViewById(R.id.lv_dr);
        waitFor(() -> listView.getAdapter().getCount() == 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ((String[]) listView.getAdapter().getItem(0))[0]);

        listView.performItemClick(null, 0, 0);
        submit(list, DiagnosticResultsUpdateActivity.class, "2020-02-29", "高血压二级");
        waitFor(() -> "高血压二级".equals(shown(listView, 0)));
        List<JsonObject> stored = backend.api(DoctorApi.class).diagnoses.get(uid);
        assertEquals(1, stored.size());
        assertEquals("2020-02-29", stored.get(0).get("createtime").getAsString());
    }

    @Test
    public void addStopsOnEmptyResultBadOrFutureDate() {
        Activity form = Robolectric.buildActivity(DiagnosticResultsAddActivity.class).setup().get();
        TextView date = form.findViewById(R.id.et_time);
        String[][] cases = {{null, "", "请输入诊断结果"}, {"2021-02-30", "头痛", "时间格式错误"},
                {"2999-01-01", "头痛", "选择时间不能大于今天"}};
        for (String[] c : cases) {
            if (c[0] != null) {
                date.setText(c[0]);
            }
            ((TextView) form.findViewById(R.id.et_result)).setText(c[1]);
            form.findViewById(R.id.bt_sumbit).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(!form.isFinishing() && backend.api(DoctorApi.class).diagnoses.isEmpty());
    }

    @Test
    public void failedLoadOffersReloadOnTap() {
        AtomicInteger calls = new AtomicInteger();
        backend.on("GetDiagnostion", r -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("down");
            }
            return Backend.fail("none");
        });
        Activity list = Robolectric.buildActivity(DiagnosticResultsActivity.class).setup().get();
        TextView empty = list.findViewById(R.id.tv_empty);
        waitFor(() -> "加载失败，请点击重新加载".equals(empty.getText().toString()));
        assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.empty).performClick();
        waitFor(() -> "没有找到您的诊断结果".equals(empty.getText().toString()));
    }
}
