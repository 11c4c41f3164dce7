package com.torleren.eksp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.ToastHelper;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Screen tests of lists: a signed-in user, a fragment in a bare activity, a pull gesture, list rows. */
public abstract class ScreenTestCase extends AppTestCase {

    @Before
    public void freshToasts() {
        // ToastHelper keeps the context of its first caller
        ToastHelper.instance = null;
    }

    /** A backend account with this nickname; its id. */
    protected String user(String nickname) {
        JsonObject u = backend.addUser("1380000000" + backend.users.size());
        u.addProperty("nickname", nickname);
        return u.get("id").getAsString();
    }

    /** A backend account with this nickname, stored as the signed-in user; its id. */
    protected String signIn(String nickname) {
        String id = user(nickname);
        Share.putObject(ShareKeys.USER_INFO, new Gson().fromJson(backend.user(id), UserInfo.class));
        return id;
    }

    protected FragmentActivity show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    /** Drags the list down from its top (reload) or up from its end (next page) past the refresh height and lets go. */
    protected void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float y = 300, dy = up ? -400 : 400;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** The list's own adapter, under its header views (null before one is set). */
    protected static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    protected static int count(ListView list) {
        return rows(list) == null ? 0 : rows(list).getCount();
    }

    /** Row i of the list's own adapter, drawn. */
    protected static View row(ListView list, int i) {
        return rows(list).getView(i, null, list);
    }
}
