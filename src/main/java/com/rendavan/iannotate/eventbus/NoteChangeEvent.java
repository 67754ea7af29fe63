package com.rendavan.iannotate.eventbus;

import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;

/**
 * annotation note change event
 */
public final class NoteChangeEvent
{
	/**
	 * The constructor sets only index; owner, note and value stay null until assigned.
	 */
	public int index;

	public DocumentAnnotations owner;

	public Document note;

	public Object value;

	/**
	 * create with index
	 * 
	 * @param index
	 */
	public NoteChangeEvent(int index)
	{
		super();

		this.index = index;
	}
}
