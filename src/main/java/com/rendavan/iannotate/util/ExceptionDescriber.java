/*
 * Builds exception descriptions for Google Analytics by adding the throwable's full stack trace,
 * on a new line, after the standard short description.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.StandardExceptionParser;

public class ExceptionDescriber extends StandardExceptionParser {

    public ExceptionDescriber(Context context) {
        super(context, null);
    }


    @Override
    public String getDescription(String threadName, Throwable throwable) {
        String exception = super.getDescription(threadName, throwable);
        return exception + "\n" +  Log.getStackTraceString(throwable);
    }

}
