/*
 * Fetches the document's share permissions from the DocumentAnnotations service. SharingCallback
 * handles the reply and reaches the fragment back through this runnable.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;

final class LoadSharingRunnable implements Runnable {
    final DocumentAnnotations cloudService;
    final PdfFragment fragment;

    LoadSharingRunnable(PdfFragment frag, DocumentAnnotations service) {
        fragment = frag;
        cloudService = service;
    }

    @Override
    public final void run() {
        cloudService.fetchAccess(new SharingCallback(this));
    }
}
