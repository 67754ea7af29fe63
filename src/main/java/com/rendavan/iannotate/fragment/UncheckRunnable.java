/*
 * Unchecks the selected tab and resets selectedPosition to -1, a value that
 * ScrollToCheckedRunnable's range check skips.
 */
package com.rendavan.iannotate.fragment;

final class UncheckRunnable implements Runnable {
    final TabListHandler handler;

    UncheckRunnable(TabListHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.listView.setItemChecked(handler.selectedPosition, false);
        handler.selectedPosition = -1;
    }
}
