/*
 * Responds to any dialog button by opening a file picker through the page view's picker support;
 * the chosen file comes back through SignKeyFilePicker.
 */
package com.rendavan.iannotate.mupdf;

import android.content.DialogInterface;

class SignKeyFileClickListener implements DialogInterface.OnClickListener{

    final MuPDFPageView pageView;

    SignKeyFileClickListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    public void onClick(DialogInterface dialog, int which) {
        new SignKeyFilePicker(this, pageView.mFilePickerSupport ).pick();
    }

}
