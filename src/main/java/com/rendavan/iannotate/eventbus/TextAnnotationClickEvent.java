/*
 * Holds an Annotation, page and index ints, two flags that default to false, and a notes string
 * that starts empty rather than null.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.mupdf.Annotation;

public class TextAnnotationClickEvent {
    public Annotation annotation;
    public boolean addNotes;
    public int pageNumber;
    public int annotIndex;
    public boolean isNewTextAnnotation;
    public String notes = "";
}
