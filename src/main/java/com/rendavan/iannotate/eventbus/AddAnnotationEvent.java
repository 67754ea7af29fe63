/*
 * Plain data holder of two public float coordinates, which are zero until assigned.
 */
package com.rendavan.iannotate.eventbus;

public class AddAnnotationEvent {
    public float x;
    public float y;
}
