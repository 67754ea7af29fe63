package com.rendavan.iannotate.fragment;

/**
 * Runs after the tab change that the share button starts: the action mode is closed, and
 * OrientationCompleteListener then saves the document and opens the share screen.
 */
final class ShareSessionRunnable implements Runnable {
    final PdfFragment fragment;

    ShareSessionRunnable(PdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.closeActionMode(new OrientationCompleteListener(fragment), false);
    }
}
