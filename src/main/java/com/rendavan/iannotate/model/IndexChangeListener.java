/*
 * Single-method listener that receives one int index through onIndexChanged.
 */
package com.rendavan.iannotate.model;

public interface IndexChangeListener {
    void onIndexChanged(int index);
}
