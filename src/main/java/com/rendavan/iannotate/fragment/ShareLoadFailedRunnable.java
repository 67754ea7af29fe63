/*
 * On the UI thread, shows a short share-loading-failed toast using the application context, then
 * finishes the activity. The toast is therefore not bound to the activity that is being closed.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ShareLoadFailedRunnable implements Runnable {
    final ShareLoadCallback callback;

    ShareLoadFailedRunnable(ShareLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        IAnnotateUtils.showShortToastResource(R.string.toast_share_loading_failed, callback.owner.getActivity().getApplicationContext());
        callback.owner.getActivity().finish();
    }
}
