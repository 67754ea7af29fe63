/*
 * Callbacks for renaming or deleting the cloud connection at a list position.
 */
package com.rendavan.iannotate.model;

public interface OnCloudConnectionEditListener {
    public void onRename(int position);
    public void onDelete(int position);
}
