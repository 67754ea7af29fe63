/*
 * Implements AppCounters with every count fixed at 0.
 */
package com.rendavan.iannotate.util;

import com.rendavan.annotation.AppCounters;

final public class MenuActionRouter implements AppCounters {

	/**
	 * Each getter makes one argument-free DebugLog call at a different level, then returns 0
	 * whatever the application state.
	 */
	@Override
	public int getTotalCount() {
		DebugLog.debug();
		return 0;
	}

	@Override
	public int getOpenCount() {
		DebugLog.trace();
		return 0;
	}

	@Override
	public int getClosedCount() {
		DebugLog.error();
		return 0;
	}

	@Override
	public int getErrorCount() {
		DebugLog.info();
		return 0;
	}

	@Override
	public int getWarningCount() {
		DebugLog.warn();
		return 0;
	}
}
