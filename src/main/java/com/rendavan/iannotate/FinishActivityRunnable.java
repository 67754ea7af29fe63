/*
 * Deferred step for ClosedTabsIntentRunnable that finishes the owner's activity when run; it is
 * used when the last tab is closed.
 */
package com.rendavan.iannotate;

final class FinishActivityRunnable implements Runnable {
    final ClosedTabsIntentRunnable owner;

    FinishActivityRunnable(ClosedTabsIntentRunnable closedTabsIntentRunnable) {
        owner = closedTabsIntentRunnable;
    }

    @Override
    public final void run() {
        owner.activity.finish();
    }
}
