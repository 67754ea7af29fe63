/*
 * Mutable holder for one boolean flag that starts as true rather than the usual false.
 */
package com.rendavan.iannotate.eventbus;

/**
 * enabled event
 */
public final class EnabledEvent
{
	public boolean enabled = true;
}
