/*
 * Dialog button handler that closes the dialog it was clicked in, whichever button was pressed.
 */
package com.rendavan.iannotate.mupdf;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final MuPDFPageView pageView;

    DismissClickListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
