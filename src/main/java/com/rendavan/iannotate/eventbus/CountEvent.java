/*
 * Mutable holder for one int count, zero until assigned.
 */
package com.rendavan.iannotate.eventbus;

/**
 * count event
 */
public final class CountEvent
{
	public int count;
}
