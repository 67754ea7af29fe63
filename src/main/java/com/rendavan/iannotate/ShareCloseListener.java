/*
 * Closes the share activity when the view it is attached to is clicked.
 */
package com.rendavan.iannotate;

import android.view.View;

final class ShareCloseListener implements View.OnClickListener {
    final SessionShareActivity activity;

    ShareCloseListener(SessionShareActivity sessionShareActivity) {
        this.activity = sessionShareActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
