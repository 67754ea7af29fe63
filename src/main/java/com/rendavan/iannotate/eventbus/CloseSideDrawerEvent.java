/*
 * Fieldless type whose instances differ from others only by their class.
 */
package com.rendavan.iannotate.eventbus;

public class CloseSideDrawerEvent {
}
