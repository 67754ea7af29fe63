package com.rendavan.iannotate.mupdf;

import java.util.Comparator;

class SortPriority implements Comparator<Annotation> {

    final MuPDFPageView pageView;

    SortPriority(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    /**
     * A lower priority value sorts first. Each side's priority comes from its own type's value.
     */
    public int compare(Annotation paramAnnotation1, Annotation paramAnnotation2) {
        int i = paramAnnotation1.type
                .getPriority(paramAnnotation1.type.getValue());
        int j = paramAnnotation2.type
                .getPriority(paramAnnotation2.type.getValue());
        if (i > j)
            return 1;
        else if (i == j)
            return 0;
        else
            return -1;

    }
}
