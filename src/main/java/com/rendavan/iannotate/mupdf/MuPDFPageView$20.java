package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class MuPDFPageView$20
  implements CompletionCallback
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$20(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * selectedAnnotation must be set before setSelected and onHit use it. The parent must be a
   * MuPDFReaderView or the cast throws.
   */
  public void onComplete(Object paramObject)
  {
    this.pageView.selectedAnnotation = this.pageView.originalList[this.pageView.mSelectedAnnotationIndex];
    this.pageView.annotationRender.setModeForAnnotation(true, this.pageView.selectedAnnotation);
    this.pageView.setItemSelectBox(this.pageView.originalList[this.pageView.mSelectedAnnotationIndex]);
    this.pageView.showEditDialog(this.pageView.originalList[this.pageView.mSelectedAnnotationIndex].type);
    ((MuPDFReaderView)this.pageView.getParent()).onHit(MuPDFView$Hit.Annotation, this.pageView.selectedAnnotation.type, this.pageView);
  }
}
