/*
 * Converts between dashed and compact date text, splits dates into numbers, and reduces Chinese
 * text to pinyin initials; stripDateSeparators and buildDate are aliases of toCompactDate and
 * formatDate.
 */
package com.torleren.eksp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Calendar;

/**
 * 日期文字的转换（yyyy-MM-dd 与 yyyyMMdd），汉字的拼音首字母
 */
public class DateUtil {

    /**
     * "2016-05-04" 转为 "20160504"
     */
    public static String toCompactDate(String date) {
        // Removes every dash, so unpadded input such as "2016-5-4" becomes "201654".
        return date.replace("-", "");
    }

    /**
     * "2020-03-05" 拆成 {2020, 3, 5}；前八位不是年月日的文字取今天的日期
     */
    public static int[] toYearMonthDay(String date) {
        try {
            String compact = toCompactDate(date);
            // Reads fixed positions 0-4, 4-6 and 6-8 of the compact text; "2020-3-5" compacts to
            // "202035", only six characters, so substring(6, 8) throws and today's date is
            // returned.
            return new int[]{Integer.valueOf(compact.substring(0, 4)), Integer.valueOf(compact.substring(4, 6)),
                    Integer.valueOf(compact.substring(6, 8))};
        } catch (RuntimeException e) {
            Calendar today = Calendar.getInstance();
            // Calendar months count from 0, hence the +1.
            return new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
        }
    }

    public static String stripDateSeparators(String date) {
        return toCompactDate(date);
    }

    /**
     * 年、月、日拼成 "yyyy-MM-dd"，月和日补足两位
     */
    public static String formatDate(String year, String month, String day) {
        // formatDate("2020", "3", "15") gives "2020-03-15"; parts already two or more characters
        // long are kept as they are.
        return year + "-" + (month.length() < 2 ? "0" + month : month) + "-" + (day.length() < 2 ? "0" + day : day);
    }

    public static String buildDate(String year, String month, String day) {
        return formatDate(year, month, day);
    }

    /**
     * 每个汉字取拼音的首字母（小写），其它字符照原样，如 "阿司匹林" 为 "aspl"
     */
    public static String getPinyin(String text) {
        StringBuilder letters = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            // Uses the first reading of a character that has several; characters with no reading,
            // such as letters or digits, come back null and are appended unchanged.
            letters.append(pinyins != null && pinyins.length > 0 ? pinyins[0].charAt(0) : c);
        }
        return letters.toString();
    }
}
