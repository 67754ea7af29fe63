/*
 * Loads annotations for the displayed page and its two neighbours, then reports once all of them
 * are finished. onPreExecute marks every slot done, refreshes the reader's annotationSource from
 * the document session, and clears only the slot of each existing view (current, previous, next)
 * as it starts that view's load with a matching callback. doInBackground polls the slots every 100
 * ms until all are true. onPostExecute then calls completeCallbackListener.
 */
package com.rendavan.iannotate.mupdf;

import android.os.AsyncTask;

import com.rendavan.annotation.Document;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.DocumentSession;

import java.util.Arrays;

class PageLoadTask extends AsyncTask<Void, Integer, Void> {
    private final MuPDFReaderView readerView;

    /**
     * Slot 0 is the current page, 1 the previous and 2 the next. True means finished or nothing to
     * wait for.
     */
    boolean[] pageUpdateStatus;

    final int TOTAL_PAGES = 3;

    final CompletionCallback completeCallbackListener;

    PageLoadTask(MuPDFReaderView muPDFReaderView, CompletionCallback callbackListener) {
        readerView = muPDFReaderView;
        completeCallbackListener = callbackListener;
        pageUpdateStatus = new boolean[TOTAL_PAGES];
    }


    @Override
    protected Void doInBackground(Void... params) {
        boolean isDone = false;

        // Wait until the current, previous and next pages have loaded their annotations
        while (!isDone) {
            try {
                // An interrupt is ignored, and the loop goes on to check the slots.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            isDone = true;
            for (int i = 0; i < pageUpdateStatus.length; i++) {
                if (!pageUpdateStatus[i]) {
                    isDone = false;
                    break;
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // With a null listener the task ends silently.
        if (completeCallbackListener != null) {
            completeCallbackListener.onComplete(null);
        }
    }

    @Override
    protected void onPreExecute() {
        // Filling with true first means a missing view or missing edit listener never blocks the
        // wait. For example, if no previous view exists, only slots 0 and 2 are cleared and the
        // loop waits on those two.
        Arrays.fill(pageUpdateStatus, true);

        if (readerView.onAnnotationEditListener != null) {
            Document document =  readerView.onAnnotationEditListener.getDocument();
            readerView.annotationSource = DocumentSession.getInstance(document).annotationStore;

            int currentPosition = readerView.getDisplayedViewIndex();

            MuPDFPageView pageView = (MuPDFPageView) readerView.getDisplayedView();
            if (pageView != null) {
                pageUpdateStatus[0] = false;
                pageView.loadAnnotations(new CurrentPageLoadCallback(this));
            }
            pageView = (MuPDFPageView) readerView.getView(currentPosition - 1);
            if (pageView != null) {
                pageUpdateStatus[1] = false;
                pageView.loadAnnotations(new PreviousPageLoadCallback(this));
            }
            pageView = (MuPDFPageView) readerView.getView(currentPosition + 1);
            if (pageView != null) {
                pageUpdateStatus[2] = false;
                pageView.loadAnnotations(new NextPageLoadCallback(this));
            }
        }
    }
}
