/*
 * File picker used for signing: when onPick receives a Uri, it passes it to the page view's
 * signWithKeyFile, reached through the click listener that created this picker.
 */
package com.rendavan.iannotate.mupdf;

import android.net.Uri;

class SignKeyFilePicker extends FilePicker {

    final SignKeyFileClickListener clickListener;

    SignKeyFilePicker(SignKeyFileClickListener clickListener,
            FilePicker.FilePickerSupport pickerSupport) {
        super(pickerSupport);
        this.clickListener = clickListener;
    }
    @Override
    void onPick(Uri uri) {
        clickListener.pageView.signWithKeyFile(uri);
    }

}
