/*
 * Plain holder of a page number, text, int type and RectF bounds set by the constructor, plus an
 * annotation field that starts null.
 */
package com.rendavan.iannotate.model;

import android.graphics.RectF;

import com.rendavan.annotation.Annotation2;

public final class PageMark {

    public Annotation2 annotation = null;
    public String text;
    public int page;
    public int type;
    /**
     * Stored as passed and not copied, so later changes to the caller's RectF show here.
     */
    public RectF bounds;


    public PageMark(int page, String text, int type, RectF bounds) {
        this.page = page;
        this.text = text;
        this.type = type;
        this.bounds = bounds;
    }

}
