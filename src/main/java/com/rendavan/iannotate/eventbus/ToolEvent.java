package com.rendavan.iannotate.eventbus;

import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.CommentInfo;
import com.rendavan.annotation.Document;

/**
 * event holding a mode with its comment, annotation and document
 */
public final class ToolEvent
{
	/**
	 * Only mode is set by the constructor; the other three fields stay null until assigned.
	 */
	public int mode;

	public CommentInfo zoomInfo;

	public Annotation2 colorInfo;

	public Document pageInfo;

	/**
	 * create with mode
	 * 
	 * @param mode
	 */
	public ToolEvent(int mode)
	{
		super();

		this.mode = mode;
	}
}
