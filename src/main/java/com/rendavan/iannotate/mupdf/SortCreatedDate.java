/*
 * Orders annotations by ascending created date: the earlier date sorts first, and equal dates
 * compare as 0.
 */
package com.rendavan.iannotate.mupdf;

import java.util.Comparator;

class SortCreatedDate implements Comparator<Annotation> {

    final MuPDFPageView pageView;

    SortCreatedDate(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    public int compare(Annotation first, Annotation second) {
        long firstDate = first.getCreatedDate();
        long secondDate = second.getCreatedDate();
        // Dates 100 and 250 give -1, so the annotation created at 100 sorts first.
        if (firstDate < secondDate)
            return -1;
        else if (firstDate == secondDate)
            return 0;
        else
            return 1;
    }
}
