package com.rendavan.iannotate.eventbus;

/**
 * open event
 */
public final class OpenEvent
{
}
