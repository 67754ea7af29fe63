package com.rendavan.annotation;

/**
 * Passes the comment and its flag unchanged to notifyComment when executed.
 */
final class CommentNotifyTask implements Runnable
{
	final DocumentAnnotations owner;
	final CommentInfo comment;
	final boolean authorFlag;

	CommentNotifyTask(final DocumentAnnotations dc, final CommentInfo ci, final boolean b)
	{
		this.owner = dc;
		this.comment = ci;
		this.authorFlag = b;
	}

    @Override
	public final void run()
	{
		this.owner.notifyComment(this.comment, this.authorFlag);
	}
}
