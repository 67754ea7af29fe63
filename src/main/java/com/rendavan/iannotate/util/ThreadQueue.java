/*
 * Runs ThumbnailLoader tasks one at a time in arrival order. execute appends a task and starts it
 * only if it is the only entry. Each task's completion callback removes the head of the list and
 * starts the next task.
 */
package com.rendavan.iannotate.util;

import com.rendavan.iannotate.model.CompletionCallback;

import java.util.ArrayList;

public class ThreadQueue {

	private static final String TAG = ThreadQueue.class.getSimpleName();

	ArrayList<ThumbnailLoader> runnableList = new ArrayList<ThumbnailLoader>();

	private static final int STATE_IDLE = 0;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_COMPLETED = 2;

	int status = STATE_IDLE;

	CompletionCallback listener = new CompletionCallback() {

		@Override
		public void onComplete(Object object) {
			ThreadQueue.this.status = STATE_COMPLETED;
			AppLog.i(TAG, "##Queue onComplete " + runnableList.size());
			// Removes the head, which is the only task that has been started.
			runnableList.remove(0);
			pickOnStatusChanged();

		}
	};

	public void execute(ThumbnailLoader runnable) {
		runnable.completionListener = listener;
		runnableList.add(runnable);
		AppLog.i(TAG, "##Queue execute " + runnableList.size());
		// A size of 1 means nothing was running, so this task starts at once; otherwise it waits
		// until the callbacks reach it.
		if (runnableList.size() == 1) {
			runnableList.get(0).start();
			status = STATE_RUNNING;
		}

	}

	public void pickOnStatusChanged() {

		AppLog.i(TAG, "##Queue pickOnStatusChanged " + runnableList.size());

		// On an empty list nothing starts until the next execute.
		if (runnableList.size() > 0) {
			runnableList.get(0).start();
			status = STATE_RUNNING;
		}
	}

}
