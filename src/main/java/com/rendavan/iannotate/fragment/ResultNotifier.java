/*
 * Delivers a network Response to TaskFragment's executorListener on the main thread, where
 * TaskFragment.postResult posts it. If the response matches the request that owns the progress
 * dialog (same name and same id), the fragment's foreground state is cleared and the dialog is
 * dismissed first. After that, failures go to onError and other responses go to onResponse.
 */
package com.rendavan.iannotate.fragment;

import com.dorvidex.android.library.whistle.util.Logger;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

final class ResultNotifier implements Runnable {

    final Response result;
    final TaskFragment fragment;

    ResultNotifier(TaskFragment fragment, Response result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        // request is non-null only for a request started with a progress dialog; results of
        // background requests skip the cleanup.
        if (this.fragment.request != null) {
            if (this.fragment.request.getName().equals(this.result.getName())
                && this.fragment.request.getId() == this.result.getId()) {
                this.fragment.foregroundRunning = false;
                this.fragment.request = null;
                if (this.fragment.progressDialog != null
                    && this.fragment.progressDialog.isShowing()) {
                    this.fragment.progressDialog.dismiss();
                }
                this.fragment.progressDialog = null;
                this.fragment.cancelListener = null;
                this.fragment.message = null;
                this.fragment.currentTask = null;
            }
        }
        // executorListener is set in onAttach only when the activity implements ExecutionListener;
        // otherwise the result is dropped after a warning.
        if (this.fragment.executorListener == null) {
            Logger.w(TaskFragment.TAG, "executorListener is null");
        } else if (this.result instanceof FailureResponse) {
            this.fragment.executorListener.onError((FailureResponse) this.result);
        } else {
            this.fragment.executorListener.onResponse(this.result);
        }
    }

}
