/*
 * Orders file items by name ignoring case, so apple.pdf sorts before Banana.pdf. ScanFilesTask
 * uses it for the alphabetical sort.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.FileItem;

import java.util.Comparator;

public final class NameComparator implements Comparator {

    final FileBrowserFragment2 fragment;

    public NameComparator(final FileBrowserFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
        FileItem f0 = (FileItem) arg0;
        FileItem f1 = (FileItem) arg1;
        return String.CASE_INSENSITIVE_ORDER.compare(f0.getName(), f1.getName());
     }
}
