package com.rendavan.iannotate.mupdf;

/**
 * Work run by CancellableAsyncTask: background computation, cancel signal and cleanup.
 */
public interface CancellableTaskDefinition <Params, Result> {
    public Result doInBackground(Params... params);
    public void doCancel();
    public void doCleanup();
}
