package com.rendavan.iannotate.model;

import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.util.DebugLog;

import java.util.Iterator;

/**
 * Holds the rendering core and the annotations of the currently opened document,
 * cached as a singleton until another document or session is requested.
 */
public class DocumentSession {

    private static final String TAG = DocumentSession.class.getSimpleName();

    private static DocumentSession instance;

    /** The document being displayed */
    public MuPDFCore core;
    /** The collection of annotations for the document */
    public AnnotationManager annotationStore;

    private int sessionId = -1;
    private int documentId = -1;

    /**
     * Return an instance of a DocumentSession for the specified document
     *
     * @param document the document for which to create an instance
     * @return The singleton instance of a DocumentSession
     */
    public static DocumentSession getInstance(Document document) {
        if (instance == null)
            instance = new DocumentSession(document);
        else {
            // A cached session is reused only when both the record id and the session id match;
            // otherwise it is replaced.
            if (instance.documentId != document.container.getSession().recordId || instance.sessionId != document.info.record.recordId)
                instance = new DocumentSession(document);
        }
        return instance;
    }

    /**
     * Drops the cached session so that the next getInstance opens the document again.
     */
    public static void clearInstance() {
        instance = null;
    }

    private DocumentSession() {
    }

    private DocumentSession(Document document) {
        // If opening the file throws, the error is logged, core stays null and annotations still
        // load.
        try {
            core = new MuPDFCore(document.getFilePath());
        } catch (Exception e) {
            DebugLog.logError();
        }
        annotationStore = new AnnotationManager(document);
        sessionId = document.info.record.recordId;
        documentId = document.container.getSession().recordId;
    }

    /**
     * Returns the annotation whose record id is given (a "page" of the document, as Document names
     * its annotations), or null if there is none.
     */
    public final Annotation2 findAnnotation(int page) {
        Iterator iterator = annotationStore.getSortedAnnotations().iterator();
        while (iterator.hasNext()) {
            Annotation2 a = (Annotation2) iterator.next();
            if (a.backend.recordId == page)
                return a;
        }
        return null;
    }

}
