/*
 * Has no fields or methods, so the type by itself is the message.
 */
package com.rendavan.iannotate.eventbus;

public class SelectedAnnotationDeletedEvent {
}
