/*
 * Checks the handler's selected tab when run. checked is always true, and selectedPosition is read
 * at run time, not at construction.
 */
package com.rendavan.iannotate.fragment;

final class SetCheckedRunnable implements Runnable {
    final TabListHandler handler;
    final boolean checked;

    SetCheckedRunnable(TabListHandler handler) {
        this.handler = handler;
        this.checked = true;
    }

    @Override
    public final void run() {
        handler.listView.setItemChecked(handler.selectedPosition, checked);
    }
}
