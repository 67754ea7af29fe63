/*
 * Single-method callback for a parameterless action notification.
 */
package com.rendavan.iannotate.fragment;

public interface OnActionListener {

    public void onAction();

}
