/*
 * Declares a logging contract of tag-and-message methods, most with an overload that also takes a
 * Throwable, plus an isLoggable check by tag and level.
 */
package com.rendavan.ia4;

public interface Logger {

    public int w(String tag, String msg);
    public int w(String tag, String msg, Throwable tr);
    public int wtf(String tag, String msg);
    public int wtf(String tag, Throwable tr);
    public int wtf(String tag, String msg, Throwable tr);


    int i(String tag, String msg);
    int i(String tag, String msg, Throwable tr);
    boolean isLoggable(String tag, int level);
    int e(String tag, String msg);
    int e(String tag, String msg, Throwable tr);

}
