/*
 * Two int dimensions declared in one statement, both zero until assigned.
 */
package com.rendavan.iannotate.eventbus;

public class TypeWriterDimensionUpdatedEvent {
    public int height, width;
}
