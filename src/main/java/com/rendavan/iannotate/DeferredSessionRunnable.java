package com.rendavan.iannotate;

import android.util.Pair;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.model.IADoc;

/**
 * Creates the session of a document opened from another app on the task fragment. When it is done
 * the activity gets onTaskComplete("waiting_for_session") with the path and the delete flag, and
 * the document is shown in a tab.
 */
final class DeferredSessionRunnable implements Runnable {
    final PdfActivity activity;
    final String path;
    final boolean deleteFileAfterDone;

    DeferredSessionRunnable(PdfActivity pdfActivity, String path, boolean deleteFileAfterDone) {
        activity = pdfActivity;
        this.path = path;
        this.deleteFileAfterDone = deleteFileAfterDone;
    }

    @Override
    public final void run() {
        final IADoc doc = activity.pendingDoc;
        if (activity.isFinishing() || doc == null) {
            return;
        }
        activity.taskFragment.executeRunnable(new Runnable() {
            @Override
            public void run() {
                DocumentAnnotations session = activity.getAppInstance().getAppData().containers
                        .openSession(doc.name(), null);
                session.importDocument(doc, null);
            }
        }, "waiting_for_session", new Pair<String, Boolean>(path, deleteFileAfterDone), false, null);
        activity.openDocument(doc);
    }
}
