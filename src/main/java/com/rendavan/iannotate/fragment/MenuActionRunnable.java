package com.rendavan.iannotate.fragment;

/**
 * Runs after the tab change that menu item 10 starts: the action mode is closed, and
 * OpenDocumentActionListener then opens the document action modal.
 */
final class MenuActionRunnable implements Runnable {
    final PdfFragment fragment;

    MenuActionRunnable(PdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.closeActionMode(new OpenDocumentActionListener(fragment), false);
    }
}
