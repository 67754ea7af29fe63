/*
 * Has a single callback, onRefresh, which CloudAuthHelper calls after posting a new cloud storage
 * option.
 */
package com.rendavan.iannotate;

public interface RefreshListener {
    void onRefresh();
}
