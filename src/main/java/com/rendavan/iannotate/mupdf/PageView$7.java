package com.rendavan.iannotate.mupdf;

/**
 * Deferred call to updateDrawPatch with the flag fixed when posted.
 */
class PageView$7 implements Runnable {
    final PageView pageView;
    final boolean update;

    PageView$7(final PageView pageView, final boolean update) {
        this.pageView = pageView;
        this.update = update;
    }

    @Override
    public void run() {
        this.pageView.updateDrawPatch(this.update);
    }
}
