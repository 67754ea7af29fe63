package com.rendavan.iannotate.mupdf;

import java.util.Comparator;

class SortCreatedDate implements Comparator<Annotation> {

    final MuPDFPageView pageView;

    SortCreatedDate(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    /**
     * Oldest first, the same ordering as CreatedDateSort, so either works as a chain step.
     */
    public int compare(Annotation paramAnnotation1, Annotation paramAnnotation2) {
        long l1 = paramAnnotation1.getCreatedDate();
        long l2 = paramAnnotation2.getCreatedDate();
        if (l1 < l2)
            return -1;
        else if (l1 == l2)
            return 0;
        else
            return 1;
    }
}
