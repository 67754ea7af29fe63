package com.rendavan.iannotate.eventbus;

/**
 * click event
 */
public final class ClickEvent
{
}
