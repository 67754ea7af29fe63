/*
 * Orders annotations by ascending priority, which each annotation's type derives from its own
 * value.
 */
package com.rendavan.iannotate.mupdf;

import java.util.Comparator;

class SortPriority implements Comparator<Annotation> {

    final MuPDFPageView pageView;

    SortPriority(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    public int compare(Annotation first, Annotation second) {
        // Lower priority numbers sort first: priorities 2 and 5 give -1, and equal priorities give
        // 0.
        int firstPriority = first.type
                .getPriority(first.type.getValue());
        int secondPriority = second.type
                .getPriority(second.type.getValue());
        if (firstPriority > secondPriority)
            return 1;
        else if (firstPriority == secondPriority)
            return 0;
        else
            return -1;

    }
}
