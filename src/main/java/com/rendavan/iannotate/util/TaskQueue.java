/*
 * Holds ThumbnailLoader tasks meant to run one at a time, a status code and the callback that
 * advances the queue. TaskQueueListener treats the list's head as the running task; the
 * constructor starts nothing.
 */
package com.rendavan.iannotate.util;

import java.util.ArrayList;

import com.rendavan.iannotate.model.CompletionCallback;

public class TaskQueue {

	final static String LOG_TAG = TaskQueue.class.getSimpleName();
	public ArrayList<ThumbnailLoader> tasks;
	public int status;// 0: not started 1:running 2:done
	public CompletionCallback listener;

	
	public TaskQueue() {
		tasks = new ArrayList<ThumbnailLoader>();
		status = 0;
		listener = new TaskQueueListener(this);
	}
}
