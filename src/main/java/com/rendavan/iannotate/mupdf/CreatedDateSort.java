/*
 * Orders annotations by ascending created date, returning 1, -1 or 0 from direct comparisons of
 * the two dates.
 */
package com.rendavan.iannotate.mupdf;

import java.util.Comparator;

class CreatedDateSort implements Comparator<Annotation> {

    final MuPDFPageView pageView;

    CreatedDateSort(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public int compare(Annotation lhs, Annotation rhs) {
        // Comparing instead of subtracting keeps large long dates from overflowing an int result.
        return lhs.getCreatedDate() > rhs.getCreatedDate() ? 1
                : (lhs.getCreatedDate() < rhs.getCreatedDate() ? -1 : 0);
    }
}
