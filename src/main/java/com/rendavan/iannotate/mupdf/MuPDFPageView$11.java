package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.model.CompletionCallback;

class MuPDFPageView$11
  implements CompletionCallback
{
  final MuPDFPageView pageView;
  final CompletionCallback completeListener;
  
  MuPDFPageView$11(MuPDFPageView paramMuPDFPageView, CompletionCallback paramCompletionCallback)
  {
    this.pageView = paramMuPDFPageView;
    this.completeListener = paramCompletionCallback;
  }
  
  /**
   * Reloads this page's annotations, then tells the caller with null rather than any result.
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
