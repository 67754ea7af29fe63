package com.rendavan.iannotate.eventbus;

import com.rendavan.annotation.DocumentAnnotations;

/**
 * annotation note event
 */
public final class NoteEvent
{
	public int index;

	public DocumentAnnotations note;

	/**
	 * value is an Object, so receivers must cast it to the expected type.
	 */
	public Object value;

	/**
	 * create with index
	 * 
	 * @param index
	 */
	public NoteEvent(int index)
	{
		super();

		this.index = index;
	}
}
