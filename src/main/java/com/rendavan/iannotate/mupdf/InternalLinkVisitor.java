package com.rendavan.iannotate.mupdf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Routes tapped links: internal ones change page, external ones open a viewer, remote ones are
 * ignored.
 */
class InternalLinkVisitor extends LinkInfoVisitor {
    private final MuPDFReaderView readerView;

    InternalLinkVisitor(MuPDFReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void visitInternal(LinkInfoInternal li) {
        // Clicked on an internal (GoTo) link
        readerView.setDisplayedViewIndex(li.pageNumber);
    }

    @Override
    public void visitExternal(LinkInfoExternal li) {
        // With no activity for ACTION_VIEW, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(li.url));
        try {
            readerView.mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open this link; the tap is ignored.
        }
    }

    @Override
    public void visitRemote(LinkInfoRemote li) {
        // Remote (GoToR) links are ignored
    }
}
