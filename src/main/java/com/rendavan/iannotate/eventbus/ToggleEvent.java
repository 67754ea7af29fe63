/*
 * Mutable holder for a single boolean flag, false until assigned.
 */
package com.rendavan.iannotate.eventbus;

/**
 * toggle event
 */
public final class ToggleEvent
{
	public boolean flag;
}
