package com.rendavan.iannotate.view;

import android.graphics.PointF;

/**
 * Listener listen to ink draw event
 * 
 */
public interface InkDrawListener {

    /**
     * Called once per stroke, after onStrokeStart and any onStrokeMove calls.
     */
    void onStrokeEnd();

    /**
     * @param startPoint
     *            The coordinates relative to pdf page
     */
    void onStrokeStart(PointF startPoint);

    /**
     * @param currentPoint
     *            The coordinates relative to pdf page
     */
    void onStrokeMove(PointF currentPoint);
}
