/*
 * Selects the last row of the comment list, scrolling it to the bottom. With no comments the index
 * passed is -1.
 */
package com.rendavan.iannotate;

final class ScrollToBottomRunnable implements Runnable {
	final CommentActivity activity;

	ScrollToBottomRunnable(CommentActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.commentsList.setSelection(this.activity.commentAdapter.getCount() - 1);
	}
}
