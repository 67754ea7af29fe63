package com.rendavan.iannotate.mupdf;

class PageView$2$1 implements Runnable {
    final PageView$2 task;

    PageView$2$1(final PageView$2 pageView$2) {
        super();
        this.task = pageView$2;
    }

    @Override
    public void run() {
        // Null here if the render already finished within the delay, so nothing is shown.
        if (this.task.pageView.mBusyIndicator != null) {
            this.task.pageView.mBusyIndicator.setVisibility(0);
        }
    }
}
