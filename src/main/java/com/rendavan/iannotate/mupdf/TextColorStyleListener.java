/*
 * Applies only color changes to the page view's note. The Integer value becomes a Quad through
 * AnnotationCreator.toColor and is fired as a "color" event on textAnnotation, then annotations
 * reload and colorDialog, which must be set, closes. Other styles, or a null textAnnotation, are
 * ignored.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotation.Quad;
import com.rendavan.iannotate.view.IAStyleEditerView.Style;
import com.rendavan.iannotate.view.StylePropertyListener;

class TextColorStyleListener implements StylePropertyListener{

    final MuPDFPageView pageView;

    TextColorStyleListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }

    public void onStylePropertyChanged(Style style, Object value) {

        if(style == Style.Color && pageView.textAnnotation!=null){
            Quad color = AnnotationCreator.toColor(((Integer)value).intValue(), 255);
            pageView.textAnnotation.fireEvent("color", color);
            pageView.loadAnnotations();
            pageView.colorDialog.dismiss();
        }
    }
    
}
