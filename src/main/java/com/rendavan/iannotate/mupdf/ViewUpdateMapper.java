/*
 * Applied to a child view, it calls update on that view, which must be a MuPDFView.
 */
package com.rendavan.iannotate.mupdf;

import android.view.View;

class ViewUpdateMapper implements ReaderView.ViewMapper {
    private final ViewUpdateRunnable owner;

    ViewUpdateMapper(ViewUpdateRunnable owner) {
        this.owner = owner;
    }

    public void applyToView(View view) {
        ((MuPDFView) view).update();
    }
}
