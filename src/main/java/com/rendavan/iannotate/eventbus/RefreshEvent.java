package com.rendavan.iannotate.eventbus;

/**
 * refresh event
 */
public final class RefreshEvent
{
}
