/*
 * Callbacks by which an annotation host reports position, size and font-size reductions, each with
 * an int value and an action code.
 */
package com.rendavan.iannotate.view;

public interface AnnotationChangeListener {
    public void onPositionUpdatd(AnnotationHost annotationHost, int i, int action);
    public void onDimensionUpdatd(AnnotationHost annotationHost, int i, int action);
    public void onFontSizeReduced(AnnotationHost annotationHost,int i, int action);
}
