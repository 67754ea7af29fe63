/*
 * Holds one Annotation reference in a public field that is null unless assigned.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.mupdf.Annotation;

public class AnnotationSelectedEvent {
    public Annotation annotation;
}
