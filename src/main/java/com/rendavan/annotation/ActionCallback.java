/*
 * Result callback for asynchronous share actions: onSuccess or onFailure.
 */
package com.rendavan.annotation;

public interface ActionCallback {
    public void onSuccess();
    public void onFailure();
}
