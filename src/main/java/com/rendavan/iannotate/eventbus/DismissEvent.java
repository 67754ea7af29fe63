package com.rendavan.iannotate.eventbus;

/**
 * dismiss event
 */
public final class DismissEvent
{
}
