/*
 * Declares no state, so an instance conveys only its class.
 */
package com.rendavan.iannotate.eventbus;

public class TextSelectionEvent {
}
