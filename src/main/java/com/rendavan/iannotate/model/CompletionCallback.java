/*
 * Single-method callback that hands one untyped Object result to its implementer, who must cast
 * it.
 */
package com.rendavan.iannotate.model;

public interface CompletionCallback {
    void onComplete(Object result);
}
