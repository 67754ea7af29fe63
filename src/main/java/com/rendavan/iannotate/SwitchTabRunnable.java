package com.rendavan.iannotate;

import com.rendavan.iannotate.model.IADoc;

/**
 * Runs once the current tab has saved its document: applies the read mode of the chosen tab and
 * loads its document.
 */
final class SwitchTabRunnable implements Runnable {
    final PdfActivity activity;
    final int tab;

    SwitchTabRunnable(PdfActivity pdfActivity, int tab) {
        activity = pdfActivity;
        this.tab = tab;
    }

    @Override
    public final void run() {
        String[] paths = activity.openFiles.keySet().toArray(new String[0]);
        IADoc doc = activity.openFiles.get(paths[paths.length - 1 - tab]);
        if (doc.isReadMode() != activity.readMode || doc.getReflowViewMode() != activity.reflowViewMode) {
            activity.readMode = doc.isReadMode();
            activity.reflowViewMode = doc.getReflowViewMode();
            activity.applyReadMode();
        }
        activity.selectedTab = tab;
        activity.selectTabDocument(tab);
        activity.saveState();
    }
}
