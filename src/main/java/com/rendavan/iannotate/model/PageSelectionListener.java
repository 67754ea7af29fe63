/*
 * Single-method listener that receives one int, named column, through onPageSelected.
 */
package com.rendavan.iannotate.model;

public interface PageSelectionListener {
    void onPageSelected(int column);
}
