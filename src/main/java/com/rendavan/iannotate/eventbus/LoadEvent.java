package com.rendavan.iannotate.eventbus;

/**
 * load event
 */
public final class LoadEvent
{
}
