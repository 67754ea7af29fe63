/*
 * Keeps debug trace points as static methods with empty bodies, so a call does nothing. Work done
 * at a call site before the call, such as building a string, still runs. The two overloads that
 * take a String ignore it.
 */
package com.rendavan.iannotate.util;

/**
 * Debug trace points. Their call sites carry no message (only printLine and printDebug take one),
 * so every method is a no-op marker.
 */
public final class DebugLog {

    /**
     * The private constructor means the class is only reached through its static methods.
     */
    private DebugLog() {}

    public static void debug() {}

    public static void e() {}

    public static void error() {}

    public static void info() {}

    public static void verbose() {}

    public static void logError() {}

    public static void trace() {}

    public static void f() {}

    public static void log() {}

    public static void b() {}

    public static void warn() {}

    public static void logDebug() {}

    public static void logException() {}

    public static void exception() {}

    public static void c() {}

    public static void logStep() {}

    public static void warning() {}

    public static void logState() {}

    public static void g() {}

    public static void logTrace() {}

    public static void logStart() {}

    public static void logConfig() {}

    public static void d() {}

    public static void logPurchaseCheck() {}

    public static void logPage() {}

    public static void logInk() {}

    public static void logDecodeError() {}

    public static void traceText() {}

    public static void printWarning() {}

    public static void logTextAnnotationClick() {}

    public static void logRequest() {}

    public static void logInitWaiting() {}

    public static void logImageSave() {}

    public static void logFailure() {}

    public static void logEnd() {}

    public static void logAccessoryEvent() {}

    public static void h() {}

    public static void printLine() {}

    public static void printDebug() {}

    /**
     * The message is discarded like the rest. The overload exists only so callers that pass text
     * still compile.
     */
    public static void printLine(String message) {}

    public static void printDebug(String message) {}

}
