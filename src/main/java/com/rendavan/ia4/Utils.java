package com.rendavan.ia4;

import com.rendavan.annotation.AppUtils;
import com.rendavan.iannotate.util.IA4Logger;

import java.io.File;

/**
 * The helpers the ia4 classes (and the BF-style bfserver classes) call: assertions, the UI-queue
 * and safe-runnable idioms and the checksum are annotation.AppUtils'; logging goes through an
 * ia4 Logger, IA4Logger unless another one is set.
 */
public final class Utils {

	public static Logger logger = new IA4Logger();

	private Utils() {
	}

	public static void ASSERT(boolean condition) {
		AppUtils.checkAssertion(condition);
	}

	public static void ASSERT_NOT_REACHED() {
		AppUtils.checkAssertion(false);
	}

	public static Runnable catcher(Runnable task) {
		return AppUtils.safeRunnable(task);
	}

	public static void uiQueuePerform(Runnable task) {
		AppUtils.postRunnable(task);
	}

	public static boolean isOnUiQueue() {
		return AppUtils.isOnUiQueue();
	}

	public static String checksumAtPath(File file) {
		return AppUtils.checksum(file);
	}

	public static String tempPath() {
		return System.getProperty("java.io.tmpdir");
	}

	public static void nyi(String what) {
		throw new RuntimeException("NYI: " + what);
	}

	public static boolean isLoggable(String tag, int level) {
		return logger.isLoggable(tag, level);
	}

	public static int i(String tag, String msg) {
		return logger.i(tag, msg);
	}

	public static int w(String tag, String msg) {
		return logger.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return logger.w(tag, msg, tr);
	}

	public static int e(String tag, String msg) {
		return logger.e(tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return logger.e(tag, msg, tr);
	}

	public static int wtf(String tag, String msg) {
		return logger.wtf(tag, msg);
	}

	public static int wtf(String tag, String msg, Throwable tr) {
		return logger.wtf(tag, msg, tr);
	}
}
