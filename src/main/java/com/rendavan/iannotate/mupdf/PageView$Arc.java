package com.rendavan.iannotate.mupdf;

import java.util.ArrayList;

/**
 * superArc starts null; only victimArc is created up front.
 */
class PageView$Arc
{
    ArrayList superArc;
    ArrayList victimArc;
    
    PageView$Arc() {
        super();
        this.victimArc = new ArrayList();
    }
}
