/*
 * Mutable holder for a start and end index, both initialized to -1 instead of 0.
 */
package com.rendavan.iannotate.eventbus;

/**
 * range event
 */
public final class RangeEvent
{
	public int startIndex = -1, endIndex = -1;
}
