/*
 * Feeds the reader view a synthetic tap at (100, 100): a down event and then an up event with meta
 * state 1, both dispatched through dispatchTouchEvent so the view's normal touch handling runs.
 */
package com.rendavan.iannotate.mupdf;

import android.os.SystemClock;
import android.view.MotionEvent;

class TouchSimulationRunnable implements Runnable {
    private final MuPDFReaderView readerView;

    TouchSimulationRunnable(MuPDFReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void run() {
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent simulatedEvent = MotionEvent.obtain(
                eventTime, eventTime + 10,
                MotionEvent.ACTION_DOWN, 100, 100, 1);
        readerView.dispatchTouchEvent(simulatedEvent);
        // The up event reuses the same down time, 20 ms after it, so the two events form one
        // gesture.
        simulatedEvent = MotionEvent.obtain(
                eventTime, eventTime + 20,
                MotionEvent.ACTION_UP, 100, 100, 1);
        readerView.dispatchTouchEvent(simulatedEvent);
    }
}
