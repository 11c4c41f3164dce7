/*
 * Checks input formats with precompiled patterns for email, password and ID number, and with a
 * strict date parser; each check returns false for null instead of throwing.
 */
package com.torleren.eksp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * 输入格式校验：邮箱、密码、身份证号、日期
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z]{6,18}$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 6-18 位数字或字母
     */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 15 位数字，或 17 位数字加一位数字或 X
     */
    public static boolean isIdCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    /**
     * yyyy-MM-dd 格式的真实日期
     */
    public static boolean isDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects impossible dates such as "2021-02-30" that the regex lets
        // through, and the regex rejects "2021-2-3", which the parser alone would accept.
        format.setLenient(false);
        try {
            return date != null && date.matches("\\d{4}-\\d{2}-\\d{2}") && format.parse(date) != null;
        } catch (ParseException e) {
            return false;
        }
    }
}
