package com.rendavan.iannotate.eventbus;

/**
 * clear event
 */
public final class ClearEvent
{
}
