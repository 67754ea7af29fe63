/*
 * Runs a Runnable off the main thread for TaskFragment and reports its completion back on the main
 * thread. When a dialog is wanted, onPreExecute records this task on the owner as the active
 * background task and shows a loading dialog. doInBackground then runs the runnable. onPostExecute
 * clears that owner state, but only if this task is still the active one, and then notifies the
 * owner's resultListener. The owner's fields are shared with TaskCancelListener, which clears the
 * same state when the dialog is cancelled.
 */
package com.rendavan.iannotate.fragment;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.util.Logger;

final class RequestTask extends AsyncTask {

    /**
     * When false, onPreExecute leaves the owner untouched, so isTaskRunning stays unaffected by
     * this task.
     */
    final boolean showDialog;
    final String taskId;
    final String message;
    final boolean cancelable;
    final Runnable task;
    /**
     * Opaque value handed back unchanged to the listener together with taskId.
     */
    final Object extra;
    final TaskFragment owner;

    RequestTask(TaskFragment owner, boolean showDialog, String taskId, String message,
        Runnable task, Object taskCompletionData) {
        this.owner = owner;
        this.showDialog = showDialog;
        this.taskId = taskId;
        this.message = message;
        // Fixed to false, so onPreExecute builds a loading dialog and no TaskCancelListener is
        // attached.
        this.cancelable = false;
        this.task = task;
        this.extra = taskCompletionData;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Logger.d(TaskFragment.TAG, "Starting task [" + this.taskId + "]");
        this.task.run();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Matching by id stops a task that never owned the dialog from clearing another task's
        // dialog state. For example, task "x" shows a dialog and task "y" runs without one; when
        // "y" finishes, activeTaskId is still "x", so the dialog stays up.
        if (this.owner.activeTaskId != null
            && this.owner.activeTaskId.equals(this.taskId)) {
            this.owner.backgroundRunning = false;
            if (this.owner.progressDialog != null
                && this.owner.progressDialog.isShowing()) {
                this.owner.progressDialog.dismiss();
            }
            this.owner.progressDialog = null;
            this.owner.cancelListener = null;
            this.owner.message = null;
            this.owner.asyncTask = null;
        }
        String tag = TaskFragment.TAG;
        new StringBuilder("taskCompletionListener: ").append(this.owner.resultListener);
        DebugLog.info();
        // Every task that is not cancelled notifies the listener, whether or not it showed a
        // dialog.
        if (!isCancelled() && this.owner.resultListener != null) {
            Logger.d(TaskFragment.TAG, "Notifying listener [taskId = " +
                this.taskId + ", extra = " + this.extra +
                "]");
            this.owner.resultListener.onTaskComplete(this.taskId, this.extra);
        }
    }

    @Override
    protected final void onPreExecute() {
        if (this.showDialog) {
            // Set before the dialog is shown, so isTaskRunning reports true while the runnable
            // runs and later dialog requests are refused.
            this.owner.backgroundRunning = true;
            this.owner.activeTaskId = this.taskId;
            this.owner.asyncTask = this;
            FragmentActivity activity = this.owner.getActivity();
            this.owner.message = this.message;
            this.owner.cancelable = this.cancelable;
            if (this.cancelable) {
                this.owner.cancelListener = new TaskCancelListener(this);
                this.owner.progressDialog = IAnnotateUtils.createProgressDialog(activity,
                    this.owner.cancelListener, this.message);
            } else {
                this.owner.progressDialog = IAnnotateUtils.createLoadingDialog(activity,
                    this.message);
            }
            this.owner.progressDialog.show();
        }
    }

}
