/*
 * Callback with no arguments, fired once a view has been adjusted.
 */
package com.rendavan.iannotate.model;

public interface OnViewAdjustedListener {
    public void onViewAdjusted();
}
