/*
 * Mutable holder pairing an annotation type with a float x, y point.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.mupdf.Annotation;

/**
 * annotation type event
 */
public final class AnnotationTypeEvent
{
	public float x, y;

	public Annotation.Type type;
}
