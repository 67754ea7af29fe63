package com.rendavan.iannotate;

import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Hides the soft keyboard that the typewriter accessory opened.
 */
final class HideKeyboardRunnable implements Runnable {
    final PdfActivity activity;

    HideKeyboardRunnable(PdfActivity pdfActivity) {
        activity = pdfActivity;
    }

    @Override
    public final void run() {
        IAnnotateUtils.hideKeyboard(activity, activity.getWindow().getDecorView().getWindowToken());
    }
}
