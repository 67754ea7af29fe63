/*
 * Mutable holder for one text string, null rather than empty until assigned.
 */
package com.rendavan.iannotate.eventbus;

/**
 * text event
 */
public final class TextEvent
{
	public String text;
}
