/*
 * Empty type, so an instance conveys only which class it is.
 */
package com.rendavan.iannotate.eventbus;

public class SinglePageModeEvent {
}
