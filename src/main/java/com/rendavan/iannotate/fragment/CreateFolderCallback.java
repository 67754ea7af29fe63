/*
 * Holds only a back-reference to the CreateFolderClickListener that created it.
 */
package com.rendavan.iannotate.fragment;

final class CreateFolderCallback{
    final CreateFolderClickListener parent;

    CreateFolderCallback(CreateFolderClickListener anchor) {
        parent = anchor;
    }

}
