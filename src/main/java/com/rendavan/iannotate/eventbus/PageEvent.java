package com.rendavan.iannotate.eventbus;

/**
 * page change event
 */
public final class PageEvent
{
	/**
	 * Holds the page and defaults to 0 unless the poster sets it.
	 */
	public int page;
}
