/*
 * Bundles an int identifier with a boolean flag, which default to zero and false.
 */
package com.rendavan.iannotate.eventbus;

public class AnnotationUpdatedEvent {
    public int sessionLocalIdentifier;
    public boolean isAnnotationUpdated;
}
