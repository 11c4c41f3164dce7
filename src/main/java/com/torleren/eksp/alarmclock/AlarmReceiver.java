/*
 * Handles an alarm broadcast. It loads the alarm named by the id extra, plays its ringtone or the
 * default alarm sound, vibrates if asked, and schedules the next occurrence.
 */
package com.torleren.eksp.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/** 服药闹钟到时：响铃、振动，再定下一次 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, and getAlarm returns null for an id with no row, so nothing
        // rings.
        Alarm alarm = Alarms.getAlarm(context.getContentResolver(), intent.getIntExtra(Alarms.ALARM_ID, -1));
        if (alarm == null || !alarm.enabled) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context, alarm.alert != null ? alarm.alert
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
        // The pattern starts at once, vibrates 1 s, pauses 0.5 s and vibrates 1 s; -1 means no
        // repeat.
        if (alarm.vibrate) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 1000, 500, 1000}, -1);
        }
        // Each wakeup is one-shot in AlarmManager, so re-arming here is what makes the alarm
        // recur.
        Alarms.scheduleAlarm(context, alarm);
    }
}
