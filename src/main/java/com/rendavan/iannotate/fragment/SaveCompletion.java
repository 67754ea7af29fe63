/*
 * Completion callback that, when fired, saves the fragment's changes with saveCompletion as the
 * follow-up. It then exits action mode as soon as saveChangesThen returns.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.CompletionCallback;

final class SaveCompletion implements CompletionCallback {
    final boolean bEndSaveDialog;
    final Runnable saveCompletion;
    final PdfFragment fragment;

    SaveCompletion(PdfFragment pdfFragment, Runnable runnable, boolean z) {
        this.fragment = pdfFragment;
        this.saveCompletion = runnable;
        this.bEndSaveDialog = z;
    }

    @Override
    public final void onComplete(Object result) {
        this.fragment.saveChangesThen(this.saveCompletion);
        this.fragment.exitActionMode(true);
    }
}
