/*
 * Writes messages and throwables to Logcat under one tag through a lazily created shared instance.
 * The other names are aliases: log, print and logValue call debug, logInfo calls info, and
 * logError and logException call error.
 */
package com.torleren.eksp.utils;

import android.util.Log;

/**
 * 日志工具：getInstance、getDefault、getLogger 取得同一个实例，各记录方法写到 Logcat
 */
public class LogUtil {
    private static final String TAG = "eksp";
    private static LogUtil instance;

    public static LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public static LogUtil getDefault() {
        return getInstance();
    }

    public static LogUtil getLogger() {
        return getInstance();
    }

    public void debug(Object message) {
        // String.valueOf lets any object be logged, including null, which prints as "null".
        Log.d(TAG, String.valueOf(message));
    }

    public void log(Object message) {
        debug(message);
    }

    public void print(Object message) {
        debug(message);
    }

    public void logValue(Object message) {
        debug(message);
    }

    public void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void logInfo(Object message) {
        info(message);
    }

    public void error(Throwable e) {
        // The throwable's text is the message, and passing the throwable as well adds its stack
        // trace.
        Log.e(TAG, String.valueOf(e), e);
    }

    public void logError(Throwable e) {
        error(e);
    }

    public void logException(Throwable e) {
        error(e);
    }
}
