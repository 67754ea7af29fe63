/*
 * Carries one int page number, which is zero when left unset.
 */
package com.rendavan.iannotate.eventbus;

public class AnnotationDeletedEvent {
    public int pageNo;
}
