/*
 * Single-method callback whose onAction takes no arguments and returns nothing.
 */
package com.rendavan.iannotate.model;

public interface ActionCallback {
    void onAction();
}
