/*
 * Scrolls the PdfFragment2 reader view to the activity's scrollPosition, passing false. The
 * position is read when run executes, not when the runnable is created.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.fragment.PdfFragment2;

final class SearchScrollRunnable
    implements Runnable {

    final PdfActivityV2 activity;

    SearchScrollRunnable(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void run()
    {
        PdfFragment2 pdffragment2 = activity.pdfFragment;
        int i = activity.scrollPosition;
        pdffragment2.readerView.scroll(i, false);
    }
}
