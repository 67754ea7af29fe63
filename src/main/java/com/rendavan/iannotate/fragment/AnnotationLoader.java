/*
 * Loads every annotation, grouped by page, on an AsyncTask worker thread and hands the result to a
 * callback on the UI thread. doInBackground asks the fragment's reader view for the annotations
 * using the stored page size, and onPostExecute delivers them.
 */
package com.rendavan.iannotate.fragment;

import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.rendavan.iannotate.model.CompletionCallback;

final class AnnotationLoader extends AsyncTask {
    final PointF pageSize;
    final CompletionCallback saveListener;
    final PdfFragment fragment;

    AnnotationLoader(PdfFragment pdfFragment, PointF pointF, CompletionCallback completionCallback) {
        this.fragment = pdfFragment;
        this.pageSize = pointF;
        this.saveListener = completionCallback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.fragment.readerView.getAllAnnotationsPagewise(this.pageSize);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // AsyncTask passes doInBackground's return value here. A non-SparseArray would throw
        // ClassCastException, while null passes through to the callback.
        SparseArray sparseArray = (SparseArray) result;
        if (this.saveListener != null) {
            this.saveListener.onComplete(sparseArray);
        }
    }
}
