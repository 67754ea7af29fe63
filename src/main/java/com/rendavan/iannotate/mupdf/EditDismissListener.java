/*
 * Reacts to the closing of the edit dialog by putting the page view back into viewing in a fixed
 * order. It clears the dialog reference and delete mode, switches the reader to Viewing and resets
 * the annotation's render mode, then deselects.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class EditDismissListener
  implements DismissListener
{
  final EditActionClickListener clickListener;
  final Annotation annotation;
  
  EditDismissListener(EditActionClickListener clickListener, Annotation annotation)
  {
    this.clickListener = clickListener;
    this.annotation = annotation;
  }
  
  /**
   * Leaves delete mode and returns to viewing. sizeChanged is passed to deselectAnnotation, and
   * the markup selection is reset last.
   */
  public void onDismiss()
  {
    clickListener.pageView.floatingdialog = null;
    clickListener.pageView.deleteMode = false;
    clickListener.pageView.muPdfReaderView.setMode(MuPDFView.Mode.Viewing);
    // This runs before deselectAnnotation, so the annotation's edit mode is already off when the
    // page view deselects it.
    clickListener.pageView.annotationRender.setModeForAnnotation(false, this.annotation);
    if (clickListener.pageView.sizeChanged) {
      clickListener.pageView.deselectAnnotation(true);
    } else {
      clickListener.pageView.deselectAnnotation(false);
    }
    clickListener.pageView.resetSelectionForMarkUp();
  }
}
