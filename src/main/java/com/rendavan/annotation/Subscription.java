package com.rendavan.annotation;

import com.rendavan.bfserver.Record;

/**
 * Links a watched record to its commentable target and the listener to notify.
 */
final class Subscription
	{
	Subscription(Record record, Commentable target, CommentListener handler)
		{
		this.record = record;
		this.commentable = target;
		this.listener = handler;
		}
	
	// Record being watched
	Record record;
	
	// Object this subscription belongs to
	Commentable commentable;
	
	// Listener to notify
	CommentListener listener;
	}
