/*
 * On phones, shows the menu header when the reader reaches the first page or scrolls down, and
 * hides it on scroll up. Tablets, and a fragment with no menuController yet, see no change.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.mupdf.PDFReaderViewListener;

/*package*/ final class PdfScrollListener implements PDFReaderViewListener {
  final PdfFragment2 fragment;

  /*package*/ PdfScrollListener(final PdfFragment2 fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onFirstPageReached() {
    if (!this.fragment.isTablet && this.fragment.menuController != null) {
      this.fragment.menuController.showHeader((Runnable) null);
    }
  }

  @Override
  public final void onScrollDown() {
    if (!this.fragment.isTablet && this.fragment.menuController != null) {
      this.fragment.menuController.showHeader((Runnable) null);
    }
  }

  @Override
  public final void onScrollUp() {
    if (!this.fragment.isTablet && this.fragment.menuController != null) {
      this.fragment.menuController.hideHeader();
    }
  }
}
