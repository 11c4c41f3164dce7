/*
 * Checks the hand-over login of the splash screen. handOver builds an intent with an app key, an
 * external uuid and profile extras, starts SplashActivity, and waits until it either finishes or
 * stores a user. On success the user is stored, two services are started in a fixed order, and
 * after three seconds of looper time the splash finishes into the main screen on its home tab.
 * Handing over the same uuid again must reuse the account. A refused login or a reply without a
 * user finishes the splash with a toast and stores nothing.
 */
package com.torleren.eksp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torleren.eksp.R;
import com.torleren.eksp.Service.DownRecordSync;
import com.torleren.eksp.Service.ServiceLocationUpload;
import com.torleren.eksp.backend.Backend;
import com.torleren.eksp.backend.StartApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A calling app hands its user to the splash screen, which logs in and opens the main screen. */
public class SplashActivityTest extends ScreenTestCase {

    private Activity handOver(String appKey, String uuid) {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        call.putExtra("appKey", appKey);
        call.putExtra("uuid", uuid);
        call.putExtra("phone", "13800138000");
        call.putExtra("nickname", "小李");
        call.putExtra("birthday", "1980-06-15");
        Activity splash = start(SplashActivity.class, call);
        // Either outcome ends the wait, so callers check isFinishing or the stored user
        // themselves.
        waitFor(() -> splash.isFinishing() || Share.getObject(ShareKeys.USER_INFO) != null);
        return splash;
    }

    @Test
    public void handedOverUserLogsInAndTheMainScreenOpensOnHome() {
        Activity splash = handOver("health-portal", "u-1");
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        assertEquals("小李", user.getNickname());
        // Started services are queued in start order, so DownRecordSync must come first and
        // ServiceLocationUpload second.
        assertEquals(DownRecordSync.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceLocationUpload.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        MainActivityNew main = follow(splash, MainActivityNew.class);
        // Index 2 is the home fragment, which must be the visible one after the hand-over.
        assertTrue(main.fragments.get(2).isVisible());
        assertEquals("小李", textOf(main, R.id.tv_name));

        // the same user handed over again gets the same account
        Share.clearData();
        handOver("health-portal", "u-1");
        assertEquals(user.getId(), ((UserInfo) Share.getObject(ShareKeys.USER_INFO)).getId());
        // A single identity on the start API shows that the repeated uuid was matched rather than
        // registered again.
        assertEquals(1, backend.api(StartApi.class).identities.size());
    }

    @Test
    public void refusedOrUnreadableLoginShowsItsMessageAndCloses() {
        Activity splash = handOver("unknown-app", "u-1");
        assertTrue(splash.isFinishing());
        assertEquals("加载失败，请重试！", toast());
        assertNull(Share.getObject(ShareKeys.USER_INFO));

        // a reply without the user
        ShadowToast.reset();
        // The login handler now answers ok with null data, which must end the same way as a
        // refusal.
        backend.on("app_User_Login", r -> Backend.ok(null));
        assertTrue(handOver("health-portal", "u-1").isFinishing());
        assertEquals("加载失败，请重试！", toast());
    }
}
