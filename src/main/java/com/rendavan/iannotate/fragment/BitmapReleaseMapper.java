/*
 * Reader-view mapper that, applied to a child view, treats it as a MuPDFView and frees its
 * bitmaps.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.ReaderView;

// 视图映射器：释放位图时使用
final class BitmapReleaseMapper implements ReaderView.ViewMapper {
    private final PdfFragment2 owner;
    BitmapReleaseMapper(PdfFragment2 owner) {
        this.owner = owner;
    }
    /**
     * Each mapped view must be a MuPDFView, or the cast throws ClassCastException.
     */
    @Override
    public final void applyToView(View view) {
        ((MuPDFView) view).releaseBitmaps();
    }
}
