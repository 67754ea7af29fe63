package com.rendavan.iannotate.eventbus;

/**
 * page flag event
 */
public final class FlagEvent
{
	/**
	 * enabled defaults to false and page defaults to 0 unless assigned.
	 */
	public boolean enabled;

	public int page;
}
