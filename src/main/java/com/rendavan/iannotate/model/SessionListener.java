package com.rendavan.iannotate.model;

import com.rendavan.annotation.Annotation2;

import java.util.ArrayList;

/**
 * Callbacks through which a view queries and reports annotations by page and text position.
 */
public interface SessionListener {

    /**
     * Returns the annotations for the given page and text position
     *
     * @return An {@link java.util.ArrayList} of {@link com.rendavan.annotation.Annotation2} objects
     */
    ArrayList getAnnotationForPage(int page, int offSet, int textSection);

    /**
     * A call back for added annotation
     */
    void onAnnotationAdded(Annotation2 currentAnnotation, int page,
                           int offSet, int textSection);

    /**
     * Event callback for the document session
     */
    void onSessionUpdated(int page);

}
