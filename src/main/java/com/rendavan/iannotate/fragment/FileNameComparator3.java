/*
 * Sorts FileItem objects alphabetically by name, ignoring letter case.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.FileItem;

import java.util.Comparator;

final class FileNameComparator3 implements Comparator {

    final FileSearchFragment2 fragment;

    FileNameComparator3(FileSearchFragment2 searchFragment) {
        fragment = searchFragment;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both names are lowercased first, so "Report.pdf" and "report.pdf" compare as equal (0).
        return ((FileItem) first).getName().toLowerCase().compareTo(((FileItem) second).getName().toLowerCase());
    }
}
