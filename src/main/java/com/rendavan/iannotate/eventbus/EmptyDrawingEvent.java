/*
 * Carries a single boolean flag that is false when unassigned.
 */
package com.rendavan.iannotate.eventbus;

public class EmptyDrawingEvent {
    public boolean empty;
}
