/*
 * Contract for a view that hosts one annotation on a page. It exposes the annotation and the
 * view's parent, takes position, property, scale and mode updates, and controls whether editing is
 * active.
 */
package com.rendavan.iannotate.view;

import android.view.ViewParent;

import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.ReaderView;

public interface AnnotationHost {
    void dismissEditing();

    Annotation getAnnotation();

    ViewParent getParent();

    void onPositionChanged(int i, int action);

    void onPropertyChanged(ReaderView.Property property, Object obj);

    void refresh();

    void setMode(boolean x);

    void setScale(PointF2 scalef);

    public boolean isEditing();

}
