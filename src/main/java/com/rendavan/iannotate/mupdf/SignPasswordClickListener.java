/*
 * Dialog button handler that closes the password dialog and starts signing with the chosen key
 * file and the password typed into the page view's password field.
 */
package com.rendavan.iannotate.mupdf;

import android.content.DialogInterface;
import android.net.Uri;

class SignPasswordClickListener implements DialogInterface.OnClickListener {
    final MuPDFPageView pageView;
    final Uri uri;

    SignPasswordClickListener(MuPDFPageView pageView, Uri uri) {
        this.pageView = pageView;
        this.uri = uri;
    }

    public void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
        // The password field is read after dismissing.
        pageView.signWithKeyFileAndPassword(uri, pageView.mPasswordText.getText().toString());
    }
}
