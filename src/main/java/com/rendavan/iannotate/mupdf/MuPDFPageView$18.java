package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.view.TypeWriterView;

class MuPDFPageView$18
  implements CompletionCallback
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$18(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * Needs a valid mSelectedAnnotationIndex, and the rendered view must be a TypeWriterView or the
   * cast throws.
   */
  public void onComplete(Object paramObject)
  {
    this.pageView.selectedAnnotation = this.pageView.originalList[this.pageView.mSelectedAnnotationIndex];
    this.pageView.typeWriterView = ((TypeWriterView)this.pageView.annotationRender.setModeForAnnotation(true, this.pageView.selectedAnnotation));
    this.pageView.showEditDialog(this.pageView.originalList[this.pageView.mSelectedAnnotationIndex].type);
  }
}
