package com.rendavan.iannotate;

import android.view.View;

/**
 * Handles clicks on the delete button of the comment at the given position.
 *
 */
final class CommentDeleteClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	final int position;

	/**
	 * The position is fixed when the row is built and passed unchanged to
	 * CommentActivity.deleteComment on click.
	 */
	CommentDeleteClickListener(CommentListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		CommentActivity.deleteComment(this.adapter.activity, this.position);
	}
}
