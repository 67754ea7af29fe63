package com.rendavan.iannotate.eventbus;

/**
 * close event
 */
public final class CloseEvent
{
}
