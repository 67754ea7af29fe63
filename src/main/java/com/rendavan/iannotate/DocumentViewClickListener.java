/*
 * Any click on the view it is attached to makes the document fragment leave full-screen mode.
 */
package com.rendavan.iannotate;

import android.view.View;

public final class DocumentViewClickListener implements View.OnClickListener {
    final PdfActivity activity;

    public DocumentViewClickListener(PdfActivity pdfActivity) { activity = pdfActivity; }

    @Override
    public final void onClick(View v) {
        activity.pdfFragment.leaveFullScreen();
    }
}
