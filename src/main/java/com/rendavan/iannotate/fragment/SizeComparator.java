/*
 * Orders file items by size, smallest first, using the compareTo of the value getSize() returns.
 * ScanFilesTask uses it for the file-size sort.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.FileItem;

import java.util.Comparator;

final class SizeComparator implements Comparator {

    final FileBrowserFragment2 fragment;

    SizeComparator(final FileBrowserFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
        FileItem f0 = (FileItem) arg0;
        FileItem f1 = (FileItem) arg1;
        return f0.getSize().compareTo(f1.getSize());
     }
}
