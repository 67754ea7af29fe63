/*
 * Read-only source of total, open, closed, error and warning counts.
 */
package com.rendavan.annotation;

public interface AppCounters {

    int getTotalCount();

    int getOpenCount();

    int getClosedCount();

    int getErrorCount();

    int getWarningCount();
}
