/*
 * Checks three small screens. The disconnected dialog keeps a static isShowing flag while it is
 * up; confirming broadcasts "connebox" and cancelling toasts a hint, and both close it. The guide
 * pager has four pages; its button appears only on the last page, and leaving through it opens the
 * main screen and stores guide = "1" in eksp_sp.ini. The alarm receiver is found from the package
 * manager by an intent aimed at the Test class, and it is then invoked directly.
 */
package com.torleren.eksp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.Service.Test;

import org.robolectric.RuntimeEnvironment;

/** The box-disconnected dialog, the first-run guide pages and the alarm toast receiver. */
public class SideScreensTest extends AppTestCase {

    @org.junit.Test
    public void disconnectedDialogAsksToReconnect() {
        Activity dialog = start(DialogActivity.class);
        assertEquals("手机与药盒已断开,是否重新连接？", textOf(dialog, R.id.et_msg));
        assertTrue(DialogActivity.isShowing);
        click(dialog, R.id.btn_pos);
        assertTrue(dialog.isFinishing());
        assertFalse(DialogActivity.isShowing);
        // get(0) takes the first recorded broadcast, so the confirm click must be the only
        // broadcast so far in this test.
        assertEquals("connebox", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        dialog = start(DialogActivity.class);
        // A second dialog is started because the first already finished; cancelling also closes it
        // but only shows a toast.
        click(dialog, R.id.btn_neg);
        assertTrue(dialog.isFinishing());
        assertEquals("在首页左上角点击找药盒可以重新连接药盒哦！", toast());
    }

    @org.junit.Test
    public void guidePagesEndWithTheButtonToTheMainScreen() {
        Activity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        View button = guide.findViewById(R.id.ll_button);
        // Visibility is checked before each move, so pages 0 to 2 show no button and it appears
        // only after setCurrentItem(3).
        for (int page = 1; page < 4; page++) {
            assertEquals(View.GONE, button.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        click(guide, R.id.bt_button);
        started(guide, MainActivityNew.class);
        assertTrue(guide.isFinishing());
        assertEquals("1", guide.getSharedPreferences("eksp_sp.ini", 0).getString("guide", null));
    }

    @org.junit.Test
    public void alarmReceiverToastsTheAlarm() throws Exception {
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), Test.class);
        // The receiver class is resolved from the intent rather than named. It is then created by
        // reflection and called directly, so no broadcast dispatch takes part.
        String receiver = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(alarm, 0)
                .get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(RuntimeEnvironment.getApplication(), alarm);
        assertEquals("闹钟时间到", toast());
    }
}
