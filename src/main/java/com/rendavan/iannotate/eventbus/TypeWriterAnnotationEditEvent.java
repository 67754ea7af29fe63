/*
 * Empty type with no fields, constructors or methods beyond Object's.
 */
package com.rendavan.iannotate.eventbus;

public class TypeWriterAnnotationEditEvent {
}
