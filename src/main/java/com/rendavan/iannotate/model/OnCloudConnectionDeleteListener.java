/*
 * Callback taking the list position of a cloud connection to delete.
 */
package com.rendavan.iannotate.model;

public interface OnCloudConnectionDeleteListener {

    public void onCloudConnectionDelete(int position);
}
