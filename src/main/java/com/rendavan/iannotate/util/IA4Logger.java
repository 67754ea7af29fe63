/*
 * Adapts the app's logging to the ia4 library's Logger interface. The info, warning and error
 * calls pass the tag, message and throwable on to AppLog, while isLoggable always answers false
 * and the three wtf overloads log nothing.
 */
package com.rendavan.iannotate.util;

import com.rendavan.ia4.Logger;

public class IA4Logger implements Logger {

    @Override
    public boolean isLoggable(String tag, int level) {
        // Answers false for every tag and level.
        return false;
    }

    @Override
    public int i(String tag, String msg) {
        AppLog.i(tag, msg);
        // Each method returns 0 whatever was logged.
        return 0;
    }

    @Override
    public int i(String tag, String msg, Throwable tr) {
        AppLog.i(tag, msg, tr);
        return 0;
    }

    @Override
    public int w(String tag, String msg) {
        AppLog.w(tag, msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg, Throwable tr) {
        AppLog.w(tag, msg, tr);
        return 0;
    }

    @Override
    public int e(String tag, String msg) {
        AppLog.e(tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        AppLog.e(tag, msg, tr);
        return 0;
    }

    @Override
    public int wtf(String tag, Throwable tr) {
        // Ignores the tag and throwable and returns 0 without logging.
        return 0;
    }

    @Override
    public int wtf(String tag, String msg) {
        return 0;
    }

    @Override
    public int wtf(String tag, String msg, Throwable tr) {
        return 0;
    }

}
