/*
 * Mutable holder carrying one TypeWriterView reference, null until set.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.view.TypeWriterView;

/**
 * view event
 */
public final class ViewEvent
{
	public TypeWriterView view;
}
