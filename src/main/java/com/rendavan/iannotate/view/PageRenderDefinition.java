/*
 * Background render step for a ZoomInkView. It reads the owner's page number, full page size and
 * magnifierRect when it runs, and has MuPDFCore draw that region of the page into the owner's
 * originalBitmap.
 */
package com.rendavan.iannotate.view;

import android.os.Build;

import com.rendavan.iannotate.mupdf.MuPDFCancellableTaskDefinition;
import com.rendavan.iannotate.mupdf.MuPDFCore;

final class PageRenderDefinition extends MuPDFCancellableTaskDefinition {
    final ZoomInkView owner;

    PageRenderDefinition(ZoomInkView owner, MuPDFCore core) {
        super(core);
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(MuPDFCore.Cookie cookie, Object[] params) {
        // On API levels 11 to 13 the bitmap is cleared to transparent before drawing.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14)
            owner.originalBitmap.eraseColor(0);
        owner.core.drawPage(owner.originalBitmap, owner.pageNumber, owner.actualPageSize.x, owner.actualPageSize.y, owner.magnifierRect.left,
                owner.magnifierRect.top, owner.magnifierRect.width(), owner.magnifierRect.height(), cookie);
        // Nothing is returned, since the result is the bitmap itself.
        return null;
    }
}
