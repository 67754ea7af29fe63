/*
 * Has the comment activity show its comments list again each time updateLayout is called.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.view.LayoutListener;

final class CommentRefreshListener implements LayoutListener {
	final CommentActivity activity;

	CommentRefreshListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void updateLayout() {
		this.activity.showCommentsList();
	}
}
