/*
 * Applies a style change from the style editor to the annotation at mSelectedAnnotationIndex in
 * originalList. Every change first goes to the reader view, and on tablets a color change also
 * updates its main color. The rest depends on the annotation's type: highlight, strikeout and
 * underline get a new markup color, while a note gets a color event, a reload and a closed
 * palette.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotation.Quad;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.IAStyleEditerView.Style;
import com.rendavan.iannotate.view.StylePropertyListener;

class MarkupStyleListener implements StylePropertyListener{
    
    final MuPDFPageView pageView;

    MarkupStyleListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }
    
    public void onStylePropertyChanged(Style style, Object value) {
        pageView.muPdfReaderView.updateStyle(style, value, null);
        if(IAnnotateUtils.isTablet(pageView.getContext()) && style == Style.Color)
            pageView.muPdfReaderView.updateMainColor(style, value);
        Annotation ann = pageView.originalList[pageView.mSelectedAnnotationIndex];
        switch (ann.type) {
        
            case HIGHLIGHT:
                if(style == Style.Color){
                    // Only Color changes reach updateMarkupColor, with 0x66 for highlights and
                    // 0xFF for strikeouts and underlines; the value must be an Integer or the cast
                    // throws.
                    pageView.updateMarkupColor(((Integer)value).intValue(), 0x66);
                }
           
                break;
            case STRIKEOUT:
            case UNDERLINE:
                if(style == Style.Color){
                    pageView.updateMarkupColor(((Integer)value).intValue(), 0xFF);
                }
               
                break;
            case TEXT:
                // A note needs textAnnotation set: the color becomes a Quad through
                // AnnotationCreator.toColor, is fired as a "color" event, annotations reload and
                // the palette closes. Any other type matches no case and gets only the reader view
                // update.
                if(style == Style.Color && pageView.textAnnotation!=null){
                    Quad color = AnnotationCreator.toColor(((Integer)value).intValue(), 255);
                   pageView.textAnnotation.fireEvent("color", color);
                   pageView.loadAnnotations();
                   pageView.colorDialog.dismiss();
                }
                
                
            break;
        }
    }

}
