/*
 * Reads every annotation of the owner's reader view, grouped by page, on a background thread, then
 * hands the resulting SparseArray to an optional callback on the UI thread.
 */
package com.rendavan.iannotate.fragment;

import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.rendavan.iannotate.model.CompletionCallback;

// 异步任务：加载注释数据
final class AnnotationsLoadTask extends AsyncTask<Object, Void, SparseArray> {
    /**
     * Only readerView is read from the owner, and it is read off the UI thread in doInBackground.
     */
    private final PdfFragment2 owner;
    private final PointF point;
    private final CompletionCallback callback;
    AnnotationsLoadTask(PdfFragment2 owner, PointF point, CompletionCallback callback) {
        this.owner = owner;
        this.point = point;
        this.callback = callback;
    }
    @Override
    protected final SparseArray doInBackground(Object... params) {
        // 在后台线程中获取所有标注数据
        return owner.readerView.getAllAnnotationsPagewise(point);
    }
    @Override
    protected final void onPostExecute(SparseArray result) {
        // With a null callback the loaded result is dropped.
        if (callback != null) {
            callback.onComplete(result);
        }
    }
}
