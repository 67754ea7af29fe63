/*
 * Callback for completion of runnables started through TaskFragment.executeRunnable.
 */
package com.rendavan.iannotate.fragment;

public interface TaskResultListener {

    public abstract void onTaskComplete(String taskId, Object taskCompletionData);

}
