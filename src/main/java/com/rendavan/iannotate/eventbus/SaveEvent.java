package com.rendavan.iannotate.eventbus;

/**
 * save event
 */
public final class SaveEvent
{
}
