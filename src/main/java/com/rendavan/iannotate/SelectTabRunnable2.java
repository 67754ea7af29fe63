/*
 * Deferred step for ClosedTabsIntentRunnable that selects the document at the given tab position
 * through the owner's activity when run.
 */
package com.rendavan.iannotate;

final class SelectTabRunnable2 implements Runnable {
    final ClosedTabsIntentRunnable owner;
    final int tabPosition;

    SelectTabRunnable2(ClosedTabsIntentRunnable closedTabsIntentRunnable, int tabToSelect) {
        owner = closedTabsIntentRunnable;
        tabPosition = tabToSelect;
    }

    @Override
    public final void run() {
        owner.activity.selectTabDocument(tabPosition);
    }
}
