/*
 * Mutable holder for an annotation plus its index, page number, color, text and deleted flag.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.mupdf.Annotation;

/**
 * annotation update event
 */
public final class AnnotationUpdateEvent
{
	public Annotation annotation;

	public int index, pageNumber;

	public int color;

	public boolean deleted;

	public String text;
}
