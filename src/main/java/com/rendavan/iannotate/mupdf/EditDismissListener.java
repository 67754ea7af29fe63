package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class EditDismissListener
  implements DismissListener
{
  final EditActionClickListener this$1;
  final Annotation val$annotation;
  
  EditDismissListener(EditActionClickListener param26, Annotation paramAnnotation)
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
    this$1.pageView.floatingdialog = null;
    this$1.pageView.deleteMode = false;
    this$1.pageView.muPdfReaderView.setMode(MuPDFView.Mode.Viewing);
    this$1.pageView.annotationRender.setModeForAnnotation(false, this.val$annotation);
    if (this$1.pageView.sizeChanged) {
      this$1.pageView.deselectAnnotation(true);
    } else {
      this$1.pageView.deselectAnnotation(false);
    }
    this$1.pageView.resetSelectionForMarkUp();
  }
}
