/*
 * Has no fields or methods, so the type alone conveys the message.
 */
package com.rendavan.iannotate.eventbus;

public class AnnotationEditCompleteEvent {
}
