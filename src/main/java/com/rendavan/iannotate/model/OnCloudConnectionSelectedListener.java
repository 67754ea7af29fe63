/*
 * Callback taking the list position of the chosen cloud connection.
 */
package com.rendavan.iannotate.model;

public interface OnCloudConnectionSelectedListener {

    public void onCloudConnectionSelected(int position);
}
