package com.rendavan.iannotate.mupdf;

/**
 * doInBackground runs on a worker thread; doCancel and doCleanup come from the caller.
 */
public interface CancellableTaskDefinition {
    public Object doInBackground(Object... params);
    public void doCancel();
    public void doCleanup();
}
