/*
 * Carries one boolean, which is false until a caller sets it.
 */
package com.rendavan.iannotate.eventbus;

public class LastReadUpdatedEvent {
    public boolean isUpdated;
}
