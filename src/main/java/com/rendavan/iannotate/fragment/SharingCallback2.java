/*
 * Receives the outcome of a sharing request. Both paths clear owner.isSharing, which ends the loop
 * in WaitWhileSavingRunnable, and then post SharingSucceededRunnable or SharingFailedRunnable to
 * the UI thread.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.ActionCallback;
import com.rendavan.iannotate.util.DebugLog;

final class SharingCallback2 implements ActionCallback {
    final SessionShareFragment owner;

    SharingCallback2(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess() {
        String tag = SessionShareFragment.TAG;
        DebugLog.e();

        owner.isSharing = false;
        owner.getActivity().runOnUiThread(new SharingSucceededRunnable(this));
    }

    @Override
    public final void onFailure() {
        String tag = SessionShareFragment.TAG;
        new StringBuilder("error: ").append((String) null); //$NON-NLS-1$
        DebugLog.e();

        owner.isSharing = false;
        owner.getActivity().runOnUiThread(new SharingFailedRunnable(this));
    }
}
