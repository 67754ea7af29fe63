package com.rendavan.iannotate.eventbus;

/**
 * ready event
 */
public final class ReadyEvent
{
}
