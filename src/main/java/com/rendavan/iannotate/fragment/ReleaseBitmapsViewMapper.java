/*
 * ViewMapper that frees the bitmaps of each view it is applied to. Every view passed in must be a
 * MuPDFView, or the cast throws ClassCastException.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.ReaderView;

final class ReleaseBitmapsViewMapper implements ReaderView.ViewMapper {
    final PdfFragment fragment;

    ReleaseBitmapsViewMapper(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void applyToView(View v) {
        ((MuPDFView) v).releaseBitmaps();
    }
}
