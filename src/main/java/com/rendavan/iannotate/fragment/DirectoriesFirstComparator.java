/*
 * Orders file items so directories come before plain files, and treats any two items of the same
 * kind as equal. Applied after a name or size sort, the stable Collections.sort keeps that earlier
 * order inside each group.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.FileItem;

import java.util.Comparator;

public final class DirectoriesFirstComparator implements Comparator {

    final FileBrowserFragment2 fragment;

    public DirectoriesFirstComparator(final FileBrowserFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final int compare(final Object arg0, final Object arg1) {
        FileItem f0 = (FileItem) arg0;
        FileItem f1 = (FileItem) arg1;
        if(f0.getFile().isDirectory() == f1.getFile().isDirectory()){
            return 0;
        }else{
            if(f0.getFile().isDirectory() && !f1.getFile().isDirectory()){
                return -1;
            }
            return 1;
        }
     }
}
