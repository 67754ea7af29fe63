/*
 * Holds a single int page number, which is zero when never set.
 */
package com.rendavan.iannotate.eventbus;

public class GoToPageEvent {
    public int pageNo;
}
