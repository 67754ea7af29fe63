/*
 * Deferred task that drops a removed comment from the owner's comment index when its deleted
 * attribute converts to exactly 1; any other value reaches checkAssertion with false and nothing
 * is removed.
 */
package com.rendavan.annotation;

import com.rendavan.bfserver.Record;

final class CommentDeleteTask implements Runnable
{
	final public void run() {
		if (1 == Record.toInt(comment.getAttribute("deleted"))) {
			owner.removeComment(comment);
			return;
		}
		boolean success = false;
		AppUtils.checkAssertion(success);
	}

	CommentDeleteTask(DocumentAnnotations _m, Record _comment) {
		owner = _m;
		comment = _comment;
	}

	final DocumentAnnotations owner;
	final Record comment;
}
