/*
 * Declares no members, so its class identity is the sole content.
 */
package com.rendavan.iannotate.eventbus;

public class TypeWriterAnnotationEditedEvent {
}
