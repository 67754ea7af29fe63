/*
 * Plain holder of an Annotation and its edit details in public fields; object fields start null,
 * ints zero and the boolean false.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.mupdf.Annotation;

public class TextAnnotationEditedEvent {
    public Annotation annotation;
    public String text;
    public int index;
    public int pageNumber;
    public boolean isNewNote;
    public int color;
}
