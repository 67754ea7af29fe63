/*
 * Empty marker type with no state, so only its class distinguishes it.
 */
package com.rendavan.iannotate.eventbus;

public class BackButtonEvent {
}
