package com.rendavan.iannotate;

/**
 * Runs once the closing tab has saved its document: removes the tab, selects the next one when
 * asked, then runs the caller's callback.
 */
final class PostLoadRunnable implements Runnable {
    final PdfActivity activity;
    final int removedIndex;
    final int nextIndex;
    final boolean openBrowserWhenEmpty;
    final boolean selectNextTab;
    final Runnable callback;

    PostLoadRunnable(PdfActivity pdfActivity, int removedIndex, int nextIndex, boolean openBrowserWhenEmpty,
            boolean selectNextTab, Runnable callback) {
        activity = pdfActivity;
        this.removedIndex = removedIndex;
        this.nextIndex = nextIndex;
        this.openBrowserWhenEmpty = openBrowserWhenEmpty;
        this.selectNextTab = selectNextTab;
        this.callback = callback;
    }

    @Override
    public final void run() {
        activity.onTabRemoved(removedIndex, nextIndex, openBrowserWhenEmpty, selectNextTab);
        if (callback != null) {
            callback.run();
        }
    }
}
