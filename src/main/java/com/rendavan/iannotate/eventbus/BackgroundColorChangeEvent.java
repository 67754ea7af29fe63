/*
 * Declares no members, so an instance carries nothing but its own type.
 */
package com.rendavan.iannotate.eventbus;

public class BackgroundColorChangeEvent {
}
