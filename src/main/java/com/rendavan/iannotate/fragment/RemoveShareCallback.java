package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;

/**
 * Both outcomes are posted to the UI thread because each one updates views or shows a toast.
 */
final class RemoveShareCallback implements ActionCallback {
    final SessionShareFragment fragment;

    RemoveShareCallback(SessionShareFragment sessionShareFragment) {
        fragment = sessionShareFragment;
    }

    @Override
    public void onSuccess() {
        fragment.g().runOnUiThread(new RemoveShareSuccessRunnable(this));
    }

    @Override
    public void onFailure() {
        fragment.g().runOnUiThread(new RemoveShareErrorRunnable(this));
    }

};
