/*
 * Declares nothing, so instances are distinguishable only by their class.
 */
package com.rendavan.iannotate.eventbus;

public class ResetChildViewsEvent {
}
