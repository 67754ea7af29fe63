/*
 * Advances a TaskQueue when its running task finishes. It removes the head of the task list, then
 * starts the new head and sets status to 1 if any task remains. With none left, status stays 2.
 * onComplete needs the list to be non-empty, because remove(0) on an empty list throws
 * IndexOutOfBoundsException.
 */
package com.rendavan.iannotate.util;

import com.rendavan.iannotate.model.CompletionCallback;

final class TaskQueueListener implements CompletionCallback {
	final TaskQueue queue;

	TaskQueueListener(TaskQueue queue) {
		this.queue = queue;
	}

	@Override
	public final void onComplete(Object data) {
		queue.status = 2;
		
		new StringBuilder("##Queue onComplete ").append(queue.tasks.size());
		DebugLog.debug();

		queue.tasks.remove(0);
		pickOnStatusChanged(queue);
	}

	private void pickOnStatusChanged(TaskQueue source) {
		new StringBuilder("##Queue pickOnStatusChanged ").append(source.tasks.size());
		DebugLog.debug();

		if (source.tasks.size() > 0) {
			source.tasks.get(0).start();
			source.status = 1;
		}
	}
}
