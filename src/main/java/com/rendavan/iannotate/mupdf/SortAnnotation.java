/*
 * Chains several annotation comparators: the first one that finds a difference decides the order,
 * and later ones only break ties.
 */
package com.rendavan.iannotate.mupdf;

import java.util.Comparator;
import java.util.List;

class SortAnnotation implements Comparator<Annotation> {

    final MuPDFPageView pageView;

    @SuppressWarnings("rawtypes")
    private List comparators;

    @SuppressWarnings("rawtypes")
    public SortAnnotation(MuPDFPageView pageView, List comparators) {
        this.pageView = pageView;
        this.comparators = comparators;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Annotation lhs, Annotation rhs) {
        // With an empty list the loop never runs, so every pair compares as 0.
        int result = 0;

        // The raw list is cast without a check, so an element that is not a Comparator throws
        // ClassCastException when reached.
        for (Comparator<Annotation> comparator : (List<Comparator<Annotation>>) comparators) {
            result = comparator.compare(lhs, rhs);
            if (result != 0) {
                break;
            }
        }

        return result;
    }

}
