package com.rendavan.iannotate.util;

/**
 * Selection trace point. Its call site carries no argument and uses no result, so it is a no-op
 * marker, like DebugLog's methods.
 */
public final class SelectionUtils {

    private SelectionUtils() {}

    public static void selectionChanged() {}

}
