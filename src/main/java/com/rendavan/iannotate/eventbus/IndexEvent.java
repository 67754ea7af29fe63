package com.rendavan.iannotate.eventbus;

/**
 * event carrying an index
 */
public final class IndexEvent
{
	/**
	 * Set once by the constructor, but the field stays public and writable.
	 */
	public int index;

	/**
	 * create using index
	 * 
	 * @param index
	 */
	public IndexEvent(int index)
	{
		super();

		this.index = index;
	}
}
