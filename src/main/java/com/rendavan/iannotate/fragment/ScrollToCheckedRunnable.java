/*
 * Checks the handler's selected tab and scrolls smoothly to it, but only when selectedPosition
 * lies within the list's current count, so -1 or an index past the end does nothing.
 */
package com.rendavan.iannotate.fragment;

final class ScrollToCheckedRunnable implements Runnable {
    final TabListHandler handler;

    ScrollToCheckedRunnable(TabListHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (handler.selectedPosition >= 0 && handler.selectedPosition < handler.listView.getCount()) {
            handler.listView.setItemChecked(handler.selectedPosition, true);
            handler.listView.smoothScrollToPosition(handler.selectedPosition);
        }
    }
}
