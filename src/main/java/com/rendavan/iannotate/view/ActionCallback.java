/*
 * Single callback with no arguments, run when an action fires.
 */
package com.rendavan.iannotate.view;

public interface ActionCallback {
    void onAction();
}
