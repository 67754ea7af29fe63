/*
 * Completion callback with one untyped parameter, which receivers must cast themselves.
 */
package com.rendavan.iannotate.model;

public interface OnCompleteCallbackListener {
    public void onComplete(Object params);
}
