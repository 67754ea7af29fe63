package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

/**
 * One fill to paint: its colour and its rect in page units.
 */
class PageView$HighlightMarkup
{
    public int color;
    public RectF rectF;
    final PageView pageView;
    
    PageView$HighlightMarkup(final PageView pageView) {
        super();
        this.pageView = pageView;
    }
}
