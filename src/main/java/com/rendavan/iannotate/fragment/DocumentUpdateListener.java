/*
 * Copies the document count reported by MuPDFCore into the fragment's unusedCount when a document
 * update arrives. Nothing is copied while the reader view is null or in the highlight, strike-out
 * or underline edit modes, so updates during those edits leave the stored count as it was.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.util.DebugLog;

final class DocumentUpdateListener implements MuPDFCore.OnDocumentUpdatedListener {
    final PdfFragment fragment;

    DocumentUpdateListener(PdfFragment pdfFragment) {
        this.fragment = pdfFragment;
    }

    @Override
    public final void onDocumentUpdated(int documentCount) {
        if (this.fragment.readerView != null) {
            MuPDFView.Mode mode = this.fragment.readerView.getMode();
            String str = PdfFragment.TAG;
            new StringBuilder("###Save mode ").append(mode);
            DebugLog.debug();
            if (mode != MuPDFView.Mode.MarkupHighlightEdit && mode != MuPDFView.Mode.MarkupStrikeOutEdit && mode != MuPDFView.Mode.MarkupUnderlineEdit) {
                this.fragment.unusedCount = documentCount;
            }
        }
    }
}
