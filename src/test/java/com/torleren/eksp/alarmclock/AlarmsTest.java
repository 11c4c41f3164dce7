/*
 * Robolectric test that dose alarms are stored, scheduled with the AlarmManager, removed on delete
 * and, when fired, make the receiver vibrate. dose() both adds and schedules each alarm. next()
 * computes when a daily alarm should next fire, so the test can pick the 08:30 entry out of the
 * shadow AlarmManager and pass its saved intent to AlarmReceiver.
 */
package com.torleren.eksp.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Vibrator;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /** As AddToBoxActivityNew.setAlarms adds one dose time of the plan. */
    private static Alarm dose(Context c, int hour, int minutes) {
        Alarm a = new Alarm();
        // The test relies on addAlarm replacing -1 with the stored id, which it later deletes by
        // and reads back from the intent.
        a.id = -1;
        a.enabled = true;
        a.hour = hour;
        a.minutes = minutes;
        // 127 sets all seven day bits (1111111 in binary), so the alarm repeats every day.
        a.daysOfWeek = new Alarm.DaysOfWeek(127);
        a.vibrate = true;
        a.label = "";
        a.alert = RingtoneManager.getActualDefaultRingtoneUri(c, RingtoneManager.TYPE_ALARM);
        Alarms.addAlarm(c, a);
        Alarms.scheduleAlarm(c, a);
        return a;
    }

    private static long next(int hour, int minutes, long after) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(after);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time equal to or before after rolls to the next day: after 09:00, 08:30 gives tomorrow
        // 08:30; after 07:00, it gives today 08:30.
        if (c.getTimeInMillis() <= after) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    @Test
    public void eachPlanTimeIsSetAndRingsWhenItComesDeletedOnesAreGone() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Alarm gone = dose(app, 6, 0);
        Alarms.deleteAlarm(app, gone.id);
        Alarm morning = dose(app, 8, 30);
        dose(app, 20, 0);
        Cursor cursor = Alarms.getAlarmsCursor(app.getContentResolver());
        // Deleting the 06:00 alarm removes both its row and its schedule, leaving two of each.
        assertEquals(2, cursor.getCount());
        cursor.close();
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm s : alarms.getScheduledAlarms()) {
            if (s.triggerAtTime == next(8, 30, System.currentTimeMillis())) {
                first = s;
            }
        }
        // No vibration until the alarm fires.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // the alarm manager hands the receiver the intent scheduled
        new AlarmReceiver().onReceive(app, shadowOf(first.operation).getSavedIntent());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The fired intent names the 08:30 alarm by its id.
        assertEquals(morning.id, shadowOf(first.operation).getSavedIntent().getIntExtra("alarm_id", 0));
    }
}
