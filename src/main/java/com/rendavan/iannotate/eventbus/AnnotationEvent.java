/*
 * Mutable holder: an annotation with visibility, selection, start and end pages, and a label that
 * defaults to empty.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.mupdf.Annotation;

/**
 * annotation event
 */
public final class AnnotationEvent
{
	public Annotation annotation;

	public boolean visible;

	public int startPage, endPage;

	public boolean selected;

	public String label = "";
}
