package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class MuPDFPageView$26$1
  implements DismissListener
{
  final MuPDFPageView$26 this$1;
  final Annotation val$annotation;
  
  MuPDFPageView$26$1(MuPDFPageView$26 param26, Annotation paramAnnotation)
  {
    this.this$1 = param26;
    this.val$annotation = paramAnnotation;
  }
  
  /**
   * Leaves delete mode and returns to viewing. sizeChanged is passed to deselectAnnotation, and
   * the markup selection is reset last.
   */
  public void onDismiss()
  {
    this$1.this$0.floatingdialog = null;
    this$1.this$0.deleteMode = false;
    this$1.this$0.muPdfReaderView.setMode(MuPDFView$Mode.Viewing);
    this$1.this$0.annotationRender.setSelected(false, this.val$annotation);
    if (this$1.this$0.sizeChanged) {
      this$1.this$0.deselectAnnotation(true);
    } else {
      this$1.this$0.deselectAnnotation(false);
    }
    this$1.this$0.resetSelectionForMarkUp();
  }
}
