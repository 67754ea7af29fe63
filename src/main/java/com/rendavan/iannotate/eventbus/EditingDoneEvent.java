/*
 * Carries one boolean initialized to true rather than Java's default of false.
 */
package com.rendavan.iannotate.eventbus;

public class EditingDoneEvent {
    public boolean changeMode = true;
}
