package com.rendavan.iannotate.eventbus;

/**
 * screen scale event
 */
public final class ScaleEvent
{
	public int mode;

	public float scaleX, scaleY;
}
