/*
 * Mutable holder carrying a single annotation reference, null by default.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.mupdf.Annotation;

/**
 * selected annotation event
 */
public final class SelectedAnnotationEvent
{
	public Annotation annotation;
}
