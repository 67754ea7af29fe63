package com.rendavan.iannotate;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.mupdf.MuPDFReflowView;

/**
 * Operations the reader exposes to its helpers; reflow mode lookups are keyed by a string. The
 * header calls show and hide the reader's header (full screen) on V2 and do nothing on PdfActivity.
 */
public interface ReaderCallbacks {
    void onSessionChanged(DocumentAnnotations documentAnnotations);

    void hideHeader();

    void showHeader(Runnable runnable);

    void onReflowModeChanged(MuPDFReflowView.ReflowViewMode reflowViewMode);

    boolean isReflowSupported(String str);

    MuPDFReflowView.ReflowViewMode getReflowMode(String str);

    boolean isHeaderHidden();

}
