package com.rendavan.iannotate.eventbus;

import com.rendavan.annotation.Annotation2;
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

	public Annotation2 owner;

	public DocumentAnnotations note;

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
