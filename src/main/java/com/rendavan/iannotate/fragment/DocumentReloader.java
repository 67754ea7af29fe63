package com.rendavan.iannotate.fragment;

import android.net.Uri;
import android.util.Log;

import com.rendavan.iannotate.util.DebugLog;

final class DocumentReloader implements Runnable {
    final PdfFragment fragment;

    DocumentReloader(PdfFragment pdfFragment) {
        this.fragment = pdfFragment;
    }

    @Override
    public final void run() {
        try {
            // The encoded path is decoded before reload receives it.
            this.fragment.core.reload(this.fragment.getContext(), Uri.decode(this.fragment.documentUri.getEncodedPath()));
            // Dismissal is reached here if reload returns normally. If it throws, the error is
            // logged and the dialog is dismissed in the catch block.
            this.fragment.progressDialog.dismiss();
        } catch (Exception e) {
            String str = PdfFragment.TAG;
            DebugLog.error();
            Log.e(str, "Document reload failed", e);
            this.fragment.progressDialog.dismiss();
        }
    }
}
