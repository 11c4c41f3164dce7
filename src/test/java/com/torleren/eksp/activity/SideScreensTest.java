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
import android.widget.TextView;

import com.torleren.eksp.AppTestCase;
import com.torleren.eksp.R;
import com.torleren.eksp.Service.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The box-disconnected dialog, the first-run guide pages and the alarm toast receiver. */
public class SideScreensTest extends AppTestCase {

    @org.junit.Test
    public void disconnectedDialogAsksToReconnect() {
        Activity dialog = Robolectric.setupActivity(DialogActivity.class);
        assertEquals("手机与药盒已断开,是否重新连接？", ((TextView) dialog.findViewById(R.id.et_msg)).getText().toString());
        assertTrue(DialogActivity.isShowing);
        dialog.findViewById(R.id.btn_pos).performClick();
        assertTrue(dialog.isFinishing());
        assertFalse(DialogActivity.isShowing);
        assertEquals("connebox", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        dialog = Robolectric.setupActivity(DialogActivity.class);
        dialog.findViewById(R.id.btn_neg).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals("在首页左上角点击找药盒可以重新连接药盒哦！", ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Test
    public void guidePagesEndWithTheButtonToTheMainScreen() {
        Activity guide = Robolectric.setupActivity(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        View button = guide.findViewById(R.id.ll_button);
        for (int page = 1; page < 4; page++) {
            assertEquals(View.GONE, button.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        guide.findViewById(R.id.bt_button).performClick();
        assertEquals(MainActivityNew.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals("1", guide.getSharedPreferences("eksp_sp.ini", 0).getString("guide", null));
    }

    @org.junit.Test
    public void alarmReceiverToastsTheAlarm() throws Exception {
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), Test.class);
        String receiver = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(alarm, 0)
                .get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(RuntimeEnvironment.getApplication(), alarm);
        assertEquals("闹钟时间到", ShadowToast.getTextOfLatestToast());
    }
}
