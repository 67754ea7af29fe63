package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class MuPDFPageView$19
  implements CompletionCallback
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$19(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * Unlike other paths, the annotation is not marked selected in the render before the dialog
   * opens.
   */
  public void onComplete(Object paramObject)
  {
    this.pageView.setItemSelectBox(this.pageView.originalList[this.pageView.mSelectedAnnotationIndex]);
    this.pageView.showEditDialog(this.pageView.originalList[this.pageView.mSelectedAnnotationIndex].type);
  }
}
