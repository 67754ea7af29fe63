/*
 * Cancels the owner's running AsyncTask when its progress dialog is cancelled, and clears the
 * owner's background-task and dialog state itself.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

    final RequestTask task;

    TaskCancelListener(RequestTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The AsyncTask passed to cancel(true) is the owner's asyncTask, set by
        // RequestTask.onPreExecute, and the worker thread may be interrupted. A cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so this listener does the state
        // clearing.
        this.task.owner.asyncTask.cancel(true);
        this.task.owner.backgroundRunning = false;
        this.task.owner.progressDialog = null;
        this.task.owner.cancelListener = null;
        this.task.owner.message = null;
    }

}
