/*
 * Callback taking the index of the recent document that was clicked.
 */
package com.rendavan.iannotate.model;

public interface OnRecentDocClickListener {


    public void onRecentDocClick(int selectedIndex);
}
