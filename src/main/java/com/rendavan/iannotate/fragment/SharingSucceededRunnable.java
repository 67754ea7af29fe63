/*
 * Runs on the UI thread after a share succeeds. It clears the collaborator input and strips owner
 * entries, shows the public-link message when exactly two entries remain, and then notifies the
 * adapter so the rows redraw.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.android.iannotate.R;

final class SharingSucceededRunnable implements Runnable {
    final SharingCallback2 callback;

    SharingSucceededRunnable(SharingCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.owner.collaboratorInput.setText(""); //$NON-NLS-1$
        callback.owner.removeOwnerEntities();
        if (callback.owner.sharingEntities.size() == 2) {
            callback.owner.showMessage(callback.owner.getString(R.string.message_link_public));
        }
        callback.owner.collaboratorAdapter.notifyDataSetChanged();
    }
}
