/*
 * Memberless class whose instances hold no data at all.
 */
package com.rendavan.iannotate.eventbus;

public class UpdateAnnotationListEvent {
}
