package com.rendavan.iannotate.fragment;

import android.net.Uri;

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
            // Dismissal is reached only if reload returns normally. If it throws, the dialog is
            // not dismissed and only an error is logged.
            this.fragment.progressDialog.dismiss();
        } catch (Exception e) {
            String str = PdfFragment.TAG;
            DebugLog.error();
        }
    }
}
