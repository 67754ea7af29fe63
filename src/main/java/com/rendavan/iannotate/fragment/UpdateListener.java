/*
 * Single-method callback interface whose implementers run onUpdate when notified.
 */
package com.rendavan.iannotate.fragment;

public interface UpdateListener {
    void onUpdate();
}
