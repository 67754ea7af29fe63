/*
 * Callbacks for a comment added to or removed from a Commentable.
 */
package com.rendavan.annotation;

public interface CommentListener {

    void didAddCommentToObject(CommentInfo a_cmt, Commentable a_object);

    void didRemoveCommentFromObject(CommentInfo a_cmt, Commentable a_object);
}
