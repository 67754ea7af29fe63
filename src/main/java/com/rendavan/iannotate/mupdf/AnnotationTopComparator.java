package com.rendavan.iannotate.mupdf;

import java.util.Comparator;

class AnnotationTopComparator implements Comparator<Annotation> {
    private final MuPDFReaderView readerView;

    AnnotationTopComparator(MuPDFReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public int compare(Annotation annot1, Annotation annot2) {
        // Ascending by top; tops 40 and 25 give a positive result, so annot2 sorts first.
        return Double.compare(annot1.top, annot2.top);
    }
}
