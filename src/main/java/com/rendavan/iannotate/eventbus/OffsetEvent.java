/*
 * Mutable holder for integer x and y offsets, both zero by default.
 */
package com.rendavan.iannotate.eventbus;

/**
 * offset event
 */
public final class OffsetEvent
{
	public int offsetX, offsetY;
}
