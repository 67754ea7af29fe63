package com.rendavan.iannotate;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.mupdf.MuPDFReflowView;

/**
 * Operations the reader exposes to its helpers; reflow mode lookups are keyed by a string.
 */
public interface ReaderCallbacks {
    void openDocument(DocumentAnnotations documentAnnotations);

    void refresh();

    void runOnUi(Runnable runnable);

    void setReflowMode(MuPDFReflowView.ReflowViewMode reflowViewMode);

    boolean hasReflowMode(String str);

    MuPDFReflowView.ReflowViewMode getReflowMode(String str);

    boolean isReflowEnabled();

}
