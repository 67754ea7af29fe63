package com.rendavan.iannotate;

/**
 * Runs once the shown document has been saved in onStop: the activity no longer counts as
 * stopping, and the work that waited for that runs now.
 */
final class StopCleanupRunnable implements Runnable {
    final PdfActivity activity;

    StopCleanupRunnable(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void run() {
        activity.isStopping = false;
        Runnable pending;
        while ((pending = activity.pendingRunnables.poll()) != null) {
            pending.run();
        }
    }
}
