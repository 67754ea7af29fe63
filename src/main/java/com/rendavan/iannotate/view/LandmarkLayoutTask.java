/*
 * Runnable that asks an AnnotationsLandmarkView for a new layout when it is run.
 */
package com.rendavan.iannotate.view;

final class LandmarkLayoutTask implements Runnable {
    final AnnotationsLandmarkView view;

    LandmarkLayoutTask(AnnotationsLandmarkView landmarkView) {
        view = landmarkView;
    }

    @Override
    public final void run() {
        view.requestLayout();
    }
}
