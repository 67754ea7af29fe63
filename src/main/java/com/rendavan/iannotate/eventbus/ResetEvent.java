package com.rendavan.iannotate.eventbus;

/**
 * reset event
 */
public final class ResetEvent
{
}
