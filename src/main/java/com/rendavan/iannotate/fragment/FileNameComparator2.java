/*
 * Orders IAnnotateFile items by name with String.CASE_INSENSITIVE_ORDER, so 'alpha.pdf' precedes
 * 'Beta.pdf'; being raw-typed, it throws ClassCastException for any other element type.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.IAnnotateFile;

import java.util.Comparator;

final class FileNameComparator2 implements Comparator {

    final SearchFragment fragment;

    FileNameComparator2(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int compare(Object object, Object other) {

        IAnnotateFile file1 = (IAnnotateFile) object;
        IAnnotateFile file2 = (IAnnotateFile) other;

        return String.CASE_INSENSITIVE_ORDER.compare(
                file1.getName(), file2.getName());

    }
}
