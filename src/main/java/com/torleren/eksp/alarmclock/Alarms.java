/*
 * Ties the alarm table to AlarmManager. addAlarm writes an Alarm through the provider and stores
 * the new row id back into it. scheduleAlarm arms a one-shot wakeup for the next ringing time, and
 * its PendingIntent carries that id to AlarmReceiver. deleteAlarm cancels the wakeup and removes
 * the row, and getAlarm rebuilds an Alarm from a row. The id is the key throughout, so addAlarm
 * must run before scheduleAlarm.
 */
package com.torleren.eksp.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;

/** 闹钟的存取（AlarmProvider）和定时（AlarmManager，到时由 AlarmReceiver 响铃） */
public class Alarms {
    public static final Uri CONTENT_URI = Uri.parse("content://com.torleren.eksp.alarmclock/alarm");
    /**
     * getAlarm reads the cursor by index in exactly this order, so the columns must not be
     * reordered.
     */
    static final String[] COLUMNS = {"_id", "hour", "minutes", "daysofweek", "enabled", "vibrate", "message", "alert"};
    static final String ALARM_ID = "alarm_id";

    public static Cursor getAlarmsCursor(ContentResolver resolver) {
        return resolver.query(CONTENT_URI, COLUMNS, null, null, "hour, minutes");
    }

    public static void addAlarm(Context context, Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.hour);
        values.put("minutes", alarm.minutes);
        values.put("daysofweek", alarm.daysOfWeek.days);
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("vibrate", alarm.vibrate ? 1 : 0);
        values.put("message", alarm.label);
        values.put("alert", alarm.alert == null ? null : alarm.alert.toString());
        Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
        // The id becomes the PendingIntent request code in scheduleAlarm, so it must be set before
        // scheduling.
        alarm.id = (int) ContentUris.parseId(uri);
    }

    public static void deleteAlarm(Context context, int id) {
        // Cancelling matches because pendingIntent rebuilds an equal intent with the same request
        // code.
        getAlarmManager(context).cancel(pendingIntent(context, id));
        context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null);
    }

    static Alarm getAlarm(ContentResolver resolver, int id) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(CONTENT_URI, id), COLUMNS, null, null, null);
        Alarm alarm = null;
        // When no row matches, the result stays null.
        if (cursor.moveToFirst()) {
            alarm = new Alarm();
            alarm.id = cursor.getInt(0);
            alarm.hour = cursor.getInt(1);
            alarm.minutes = cursor.getInt(2);
            alarm.daysOfWeek = new Alarm.DaysOfWeek(cursor.getInt(3));
            alarm.enabled = cursor.getInt(4) == 1;
            alarm.vibrate = cursor.getInt(5) == 1;
            alarm.label = cursor.getString(6);
            // A null alert column maps back to null, which makes AlarmReceiver fall back to the
            // default alarm sound.
            alarm.alert = cursor.isNull(7) ? null : Uri.parse(cursor.getString(7));
        }
        cursor.close();
        return alarm;
    }

    /** 定在闹钟的下一个响铃时间 */
    public static void scheduleAlarm(Context context, Alarm alarm) {
        if (!alarm.enabled) {
            return;
        }
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c.set(Calendar.MINUTE, alarm.minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // If today's time has passed, or is this very second, counting starts from tomorrow.
        // Example: an 08:00 alarm scheduled Tuesday at 09:30 first becomes Wednesday 08:00.
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The date then moves forward to the first enabled weekday. With a Monday-only mask, that
        // Wednesday becomes the next Monday (+5).
        c.add(Calendar.DAY_OF_YEAR, alarm.daysOfWeek.daysUntilNext(c));
        AlarmManager am = getAlarmManager(context);
        // From KITKAT on, setExact is used because plain set may be deferred by the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent(context, alarm.id));
        } else {
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent(context, alarm.id));
        }
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ALARM_ID, id);
        // Using the id as request code gives one PendingIntent per alarm. FLAG_UPDATE_CURRENT
        // refreshes its extras when the alarm is scheduled again.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
