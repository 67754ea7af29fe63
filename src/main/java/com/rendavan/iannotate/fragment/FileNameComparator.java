/*
 * Orders files by name, ignoring case, through String.CASE_INSENSITIVE_ORDER, so "apple" sorts
 * before "Banana". Both arguments must be IAnnotateFile objects, or the casts throw.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.IAnnotateFile;

import java.util.Comparator;

public final class FileNameComparator implements Comparator {

    private final ConnectionFileBrowserFragment fragment;

    public FileNameComparator(ConnectionFileBrowserFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public int compare(Object lObject, Object rObject) {
       IAnnotateFile lGDFile = (IAnnotateFile) lObject;
       IAnnotateFile rGDFile = (IAnnotateFile) rObject;
       return String.CASE_INSENSITIVE_ORDER.compare(lGDFile.getName(), rGDFile.getName());
    }
    
}
