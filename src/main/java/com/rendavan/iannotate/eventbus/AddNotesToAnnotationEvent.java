/*
 * Pairs an Annotation.Type with an AnnotationHelper in two public fields; both stay null until
 * assigned, and nothing here checks them.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.AnnotationHelper;
import com.rendavan.iannotate.mupdf.Annotation;

public class AddNotesToAnnotationEvent {
    public Annotation.Type type;
    public AnnotationHelper annotationhelper;
}
