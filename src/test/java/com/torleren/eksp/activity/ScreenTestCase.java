package com.torleren.eksp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;

/** Screen tests with users known by their nickname, and lists pulled to reload or to the next page. */
public abstract class ScreenTestCase extends AppTestCase {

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
}
