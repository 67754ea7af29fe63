/*
 * Handles cancellation of the authentication dialog by marking the authentication activity as
 * finishing, stopping any page still loading in its web view, and then closing the activity.
 */
package com.rendavan.iannotate;

import android.content.DialogInterface;

final class BoxAuthCancelListener implements DialogInterface.OnCancelListener {
    final BoxAuthenticationActivity activity;

    BoxAuthCancelListener(BoxAuthenticationActivity boxAuthenticationActivity) {
        this.activity = boxAuthenticationActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        BoxAuthenticationActivity.markFinishing(this.activity);
        this.activity.webView.stopLoading();
        this.activity.finish();
    }
}
