package com.rendavan.iannotate.util;

import com.dorvidex.android.library.whistle.util.Logger;

/**
 * The app's log: the tag-and-message calls (v, d, i, w, e) are the whistle Logger's. The calls
 * whose arguments were stripped (verbose, info, debug) are no-op markers, like DebugLog's.
 */
public class AppLog extends Logger {

    public static void verbose() {}

    public static void info() {}

    public static void debug() {}

}
