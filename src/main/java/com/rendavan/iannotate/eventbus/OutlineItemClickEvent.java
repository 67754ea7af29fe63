/*
 * Pairs float x and y coordinates with an int page index, all zero-initialized.
 */
package com.rendavan.iannotate.eventbus;

public class OutlineItemClickEvent {
    public float outlineX;
    public float outlineY;
    public int pageIndex;
}
