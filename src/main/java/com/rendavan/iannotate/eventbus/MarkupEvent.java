/*
 * Empty class with no members, so its type is the only information.
 */
package com.rendavan.iannotate.eventbus;

public class MarkupEvent {
}
