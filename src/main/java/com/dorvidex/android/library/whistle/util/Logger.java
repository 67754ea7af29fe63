package com.dorvidex.android.library.whistle.util;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The Class Logger.
 */
public class Logger {

	/**
	 * Used only for the message logged when closing the log file fails.
	 */
	private static final String TAG = Log.class.getName();

	/** The count. */
	private static int count;

	/** The log file created. */
	private static boolean logFileCreated;

	/** The log file writer. */
	private static FileWriter fileWriter;

	/**
	 * Determines the minimum priority of the messages to be logged. default
	 * priority is verbose level
	 */
	private static int minLogLevel = Log.VERBOSE;

	/**
	 * set to true to enable logging
	 */
	private static boolean logEnabled = true;

	/** The logged messages. */
	private static Vector<String> logVec = new Vector<String>(5000);

	/**
	 * Logs messages as verbose log(Log.VERBOSE).
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg);
	}

	/**
	 * Logs messages as verbose log(Log.VERBOSE) with stacktrace.
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param th
	 *            the th
	 */
	public static void v(String tag, String msg, Throwable th) {
		log(Log.VERBOSE, tag, msg, th);
	}

	/**
	 * Logs messages as debug log(Log.DEBUG).
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	/**
	 * Logs messages as debug log(Log.DEBUG) with stacktrace.
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param th
	 *            the th
	 */
	public static void d(String tag, String msg, Throwable th) {
		log(Log.DEBUG, tag, msg, th);
	}

	/**
	 * Logs messages as info log(Log.INFO).
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	/**
	 * Logs messages as info(Log.INFO) with stacktrace.
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param th
	 *            the th
	 */
	public static void i(String tag, String msg, Throwable th) {
		log(Log.INFO, tag, msg, th);
	}

	/**
	 * Logs messages as warnings(Log.WARN)
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	/**
	 * Logs stacktrace as warnings(Log.WARN)
	 *
	 * @param tag
	 *            the tag
	 * @param th
	 *            the th
	 */
	public static void w(String tag, Throwable th) {
		log(Log.WARN, tag, null, th);
	}

	/**
	 * Logs messages as warnings(Log.WARN) with stacktrace.
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param th
	 *            the th
	 */
	public static void w(String tag, String msg, Throwable th) {
		log(Log.WARN, tag, msg, th);
	}

	/**
	 * Logs messages as errors(Log.ERROR)
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	/**
	 * Logs messages as errors(Log.ERROR) with stacktrace.
	 *
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param th
	 *            the th
	 */
	public static void e(String tag, String msg, Throwable th) {
		log(Log.ERROR, tag, msg, th);
	}

	/**
	 * Gets the log.
	 *
	 * @return the log
	 */
	public static String getLog() {
		String consolidatedLog = "";

		if (logVec.size() != 0) {
			// Walks from the last element to the first, so the newest entry comes first in the
			// returned text. An empty vector yields an empty string.
			for (int i = logVec.size() - 1; i >= 0; i--) {
				consolidatedLog = consolidatedLog + logVec.elementAt(i);
			}
		}
		return consolidatedLog;
	}

	/**
	 * Gets the log to write.
	 *
	 * @return the log to write
	 */
	private static String getLogToWrite() {
		String consolidatedLog = "";

		// count is a static cursor kept across calls, so each call returns only the entries
		// appended since the previous call, oldest first.
		while (count < logVec.size()) {
			consolidatedLog = consolidatedLog + logVec.elementAt(count);
			count++;
		}
		return consolidatedLog;
	}

	/**
	 * Clears all the logged messages.
	 */
	public static void clearLog() {
		// Leaves count, the read cursor of getLogToWrite, unchanged.
		logVec.removeAllElements();
	}

	/**
	 * Prints msg using Log.xxx if logging is enabled.
	 * 
	 * @param type
	 *            : log type or priority: 2: verbose, 3: debug, 4: info, 5:
	 *            warn, 6: error
	 * @param msg
	 *            : message string to log
	 */
	private static void log(int type, String tag, String msg) {
		// Passing a null throwable makes the four-argument form pick the message-only Log call.
		log(type, tag, msg, null);
	}

	/**
	 * Prints msg and exception using Log.xxx if logging is enabled.
	 * 
	 * @param type
	 *            : log type or priority: 2: verbose, 3: debug, 4: info, 5:
	 *            warn, 6: error
	 * @param msg
	 *            : message string to log
	 * @param ex
	 *            : exception to log
	 */
	private static void log(int type, String tag, String msg, Throwable ex) {
		// Output is gated by logEnabled and by minLogLevel; levels below minLogLevel are dropped.
		if (logEnabled && type >= minLogLevel) {
			switch (type) {
			case Log.VERBOSE:
				if (ex != null) {
					Log.v(tag, msg, ex);
				} else {
					Log.v(tag, msg);
				}
				break;
			case Log.DEBUG:
				if (ex != null) {
					Log.d(tag, msg, ex);
				} else {
					Log.d(tag, msg);
				}
				break;
			case Log.INFO:
				if (ex != null) {
					Log.i(tag, msg, ex);
				} else {
					Log.i(tag, msg);
				}
				break;
			case Log.WARN:
				if (ex != null) {
					if (msg != null) {
						Log.w(tag, msg, ex);
					} else {
						// WARN is the only level with a throwable-only overload, used when msg is
						// null, which is the path w(tag, th) takes.
						Log.w(tag, ex);
					}
				} else {
					Log.w(tag, msg);
				}
				break;
			case Log.ERROR:
				if (ex != null) {
					Log.e(tag, msg, ex);
				} else {
					Log.e(tag, msg);
				}
				break;
			// Levels other than the five handled, such as Log.ASSERT, are dropped without output.
			default:
				break;
			}
		}
	}

	/**
	 * Gets the log vector.
	 *
	 * @return the log vector
	 */
	public static Vector<String> getLogVector() {
		// Returns the shared static vector itself, so changes made through it affect getLog and
		// getLogToWrite. Vector synchronizes single calls only, not multi-step use.
		return logVec;
	}

	/**
	 * If true, sets logging to enabled.
	 * 
	 * @param logEnabled
	 *            : boolean true to enable logging, false to disable logging
	 */
	public static void setLogEnabled(boolean logEnabled) {
		Logger.logEnabled = logEnabled;
	}

	/**
	 * Checks if is log enabled.
	 *
	 * @return boolean. true if logging is enabled, false if disabled
	 */
	public static boolean isLogEnabled() {
		return logEnabled;
	}

	/**
	 * Sets the minimum level of priority for the messages to be logged.
	 * 
	 * @param minLogLevel
	 *            : int min priority for messages to be logged.
	 */
	public static void setMinLogLevel(int minLogLevel) {
		// Read by log to drop messages below this level, and returned by getMinLogLevel.
		Logger.minLogLevel = minLogLevel;
	}

	/**
	 * Returns the minimum priority of the messages to be logged.
	 * 
	 */
	public static int getMinLogLevel() {
		return minLogLevel;
	}

	/**
	 * Returns the textual representation of the log type.
	 * 
	 */
	private static String getLogTypeText(int type) {
		// Stays null for any type outside the five levels.
		String logStr = null;

		switch (type) {
		case Log.VERBOSE:
			logStr = "[VERBOSE]";
			break;
		case Log.DEBUG:
			logStr = "[DEBUG]";
			break;
		case Log.INFO:
			logStr = "[INFO]";
			break;
		case Log.WARN:
			logStr = "[WARN]";
			break;
		case Log.ERROR:
			logStr = "[ERROR]";
			break;
		}

		return logStr;
	}

	/**
	 * Gets the date time.
	 *
	 * @return the date time
	 */
	private static String getDateTime() {
		// A new formatter per call, because SimpleDateFormat is not thread-safe. The pattern gives
		// day-month-year, then 24-hour time with milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd-MM-yyyy HH:mm:ss.SSS");
		return dateFormat.format(new Date());

	}

	/**
	 * Close logger.
	 */
	public static void closeLogFile() {
		// Close failures are logged, not thrown. fileWriter keeps its reference after closing.
		if (fileWriter != null)
			try {
				fileWriter.close();
			} catch (IOException e) {
				Log.e(TAG, "Closing fileWriter", e);
			}
	}

}
