/*
 * Holds one alarm's settings as Alarms stores them. DaysOfWeek packs the ringing weekdays into a
 * bitmask and counts the days to the next one.
 */
package com.torleren.eksp.alarmclock;

import android.net.Uri;

import java.util.Calendar;

/** 一个闹钟：每天（或一周中选定的几天）的时、分响铃 */
public class Alarm {
    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public boolean vibrate;
    public String label;
    public Uri alert;

    /** 一周中响铃的日子：第 0 位 星期一 …… 第 6 位 星期日，127 = 每天 */
    public static class DaysOfWeek {
        int days;

        public DaysOfWeek(int days) {
            this.days = days;
        }

        /** 从 c 这天起，到下一个响铃日还有几天 */
        int daysUntilNext(Calendar c) {
            // An empty mask adds no days, so the alarm rings at its next time of day.
            if (days == 0) {
                return 0;
            }
            // Calendar numbers Sunday 1 through Saturday 7. Adding 5 mod 7 turns Monday (2) into 0
            // and Sunday (1) into 6, matching the bit order.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int n = 0;
            // Example: today is Wednesday (index 2) and the mask is 1 (Monday only). The loop
            // stops at n = 5, because (2 + 5) % 7 = 0.
            while ((days & (1 << ((today + n) % 7))) == 0) {
                n++;
            }
            return n;
        }
    }
}
