/*
 * Both ints start at -1 rather than zero, so an unset value differs from index 0.
 */
package com.rendavan.iannotate.eventbus;

public class TextAnnotationDeleteEvent {
    public int pageNumber = -1;
    public int annotationIndex = -1;
}
