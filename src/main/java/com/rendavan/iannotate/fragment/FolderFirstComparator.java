/*
 * Orders folders before files: a folder against a file gives -1 and the reverse gives 1. Two items
 * of the same kind give 0, so a stable sort keeps their earlier order.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.IAnnotateFile;

import java.util.Comparator;

public final class FolderFirstComparator implements Comparator {

    private final ConnectionFileBrowserFragment fragment;

    public FolderFirstComparator(ConnectionFileBrowserFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public int compare(Object lObject, Object rObject) {
       IAnnotateFile lGDFile = (IAnnotateFile) lObject;
       IAnnotateFile rGDFile = (IAnnotateFile) rObject;

       return (lGDFile.isFolder() == rGDFile.isFolder() ? 0 : (lGDFile.isFolder() && !rGDFile.isFolder() ? -1 : 1));
    }
    
}
