/*
 * Orders storage options by label, ignoring case, through String.CASE_INSENSITIVE_ORDER, so
 * "alpha" sorts before "Beta". Both arguments must be StorageOption objects, or the casts throw.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.StorageOption;

import java.util.Comparator;

public final class StorageOptionComparator implements Comparator {

    private final CloudConnectionsFragment2 fragment;

    public StorageOptionComparator(CloudConnectionsFragment2 fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public int compare(Object lObject, Object rObject) {
       StorageOption lStorageOption = (StorageOption) lObject;
       StorageOption rStorageOption = (StorageOption) rObject;
       return String.CASE_INSENSITIVE_ORDER.compare(lStorageOption.label, rStorageOption.label);
    }
}
