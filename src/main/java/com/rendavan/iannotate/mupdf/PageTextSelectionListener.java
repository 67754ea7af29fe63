/*
 * When the page reports selectable text, empties the reader's markup undo and redo lists and
 * pushes the page's current selectionArray as the only undo entry. A false status changes nothing.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

class PageTextSelectionListener implements OnTextSelectionListener {
    private final MuPDFReaderView readerView;
    private final MuPDFView pageView;

    PageTextSelectionListener(MuPDFReaderView readerView, MuPDFView pageView) {
        this.readerView = readerView;
        this.pageView = pageView;
    }

    @Override
    public void onTextAvailableToSelect(boolean status, RectF rect) {
        if (status) {
            readerView.undoMarkupPageRect.clear();
            readerView.redoMarkupPageRect.clear();
            // The page view passed in must also be a PageView for this cast to succeed.
            readerView.undoMarkupPageRect.add(0, ((PageView) pageView).selectionArray);
        }
    }
}
