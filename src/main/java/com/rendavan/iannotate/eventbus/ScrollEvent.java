package com.rendavan.iannotate.eventbus;

/**
 * scroll event
 */
public final class ScrollEvent
{
}
