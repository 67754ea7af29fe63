package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class MuPDFPageView$12
  implements CompletionCallback
{
  final MuPDFPageView pageView;
  final CompletionCallback completeListener;
  
  MuPDFPageView$12(MuPDFPageView paramMuPDFPageView, CompletionCallback paramCompletionCallback)
  {
    this.pageView = paramMuPDFPageView;
    this.completeListener = paramCompletionCallback;
  }
  
  /**
   * Reloads this page's annotations, then notifies the caller with null.
   */
  public void onComplete(Object paramObject)
  {
    this.pageView.loadAnnotations();
    // A null listener is allowed and skipped.
    if (this.completeListener != null) {
      this.completeListener.onComplete(null);
    }
  }
}
