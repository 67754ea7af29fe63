/*
 * Copies comment additions and removals into the activity's comment list, then refreshes the
 * adapter and scrolls the list to its last row.
 */
package com.rendavan.iannotate;

import com.rendavan.annotation.CommentInfo;
import com.rendavan.annotation.CommentListener;
import com.rendavan.annotation.Commentable;

/**
 * Keeps the activity's comment list up to date when comments are added to
 * or removed from a {@link Commentable}.
 *
 */
final class CommentChangeListener implements CommentListener {
    
	final CommentActivity activity;
	
	CommentChangeListener(CommentActivity activity) {
        this.activity = activity;
    }
	
	@Override
    public final void didAddCommentToObject(CommentInfo comment, Commentable object) {
        // The contains check keeps a comment that is reported twice from appearing twice, using
        // CommentInfo's equals.
        if (!this.activity.comments.contains(comment)) {
            this.activity.comments.add(comment);
        }
        this.activity.commentAdapter.notifyDataSetChanged();
        this.activity.scrollListToEnd();
    }

    @Override
    public final void didRemoveCommentFromObject(CommentInfo comment, Commentable object) {
        // Removing a comment that is not in the list leaves the list unchanged, but the adapter is
        // still refreshed and the list scrolled.
        this.activity.comments.remove(comment);
        this.activity.commentAdapter.notifyDataSetChanged();
        this.activity.scrollListToEnd();
    }

}
