/*
 * Deferred step for ClosedTabsIntentRunnable: passed to switchToTab, it opens the given document
 * through the owner's activity when run.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.model.IADoc;

final class OpenDocumentRunnable2 implements Runnable {
    final ClosedTabsIntentRunnable owner;
    final IADoc document;

    OpenDocumentRunnable2(ClosedTabsIntentRunnable closedTabsIntentRunnable, IADoc document) {
        owner = closedTabsIntentRunnable;
        this.document = document;
    }

    @Override
    public final void run() {
        owner.activity.openDocument(document);
    }
}
