/*
 * Mutable holder with one public Activity2 field, null until set.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.annotation.Activity2;

/**
 * activity item event
 */
public final class ItemEvent
{
	public Activity2 item;
}
