package com.rendavan.iannotate.eventbus;

/**
 * undo event
 */
public final class UndoEvent
{
}
