package com.rendavan.iannotate.view;

/**
 * The Class AnnotationSaveRunnable.
 */
final class AnnotationSaveRunnable implements Runnable {

    /** The view. */
    final PinAnnotationView view;

    /**
     * Instantiates a new annotation save runnable.
     *
     * @param v the v
     */
    AnnotationSaveRunnable(PinAnnotationView v) {
        view = v;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Posts an update event for the view's current annotation on whatever thread runs this.
        view.saveAnnotation();
    }
}
