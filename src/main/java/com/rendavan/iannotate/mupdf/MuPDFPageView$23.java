/*
 * Handles the dismissal of an annotation's floating dialog. It takes the dialog's annotation and
 * clears the page view's dialog reference. It may then change the reader view's mode, resets the
 * renderer's mode for that annotation, and posts a disabled EnabledEvent on the bus. The
 * annotation type is fixed when the listener is built.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.DismissListener;

class MuPDFPageView$23
  implements DismissListener
{
  final MuPDFPageView pageView;
  final Annotation$Type val$type;
  
  MuPDFPageView$23(MuPDFPageView paramMuPDFPageView, Annotation$Type paramType)
  {
    this.pageView = paramMuPDFPageView;
    this.val$type = paramType;
  }
  
  public void onDismiss()
  {
    DebugLog.debug();
    // The annotation must be read before the next line clears the dialog, because
    // setModeForAnnotation needs it afterwards.
    Annotation localAnnotation = this.pageView.floatingdialog.annotation;
    this.pageView.floatingdialog = null;
    // Only highlight, underline and strikeout trigger onModeChange. They do so only when no color
    // dialog is open, the size has not changed and delete mode is off.
    if ((this.pageView.colorDialog == null) && (!this.pageView.sizeChanged) && ((this.val$type == Annotation$Type.HIGHLIGHT) || (this.val$type == Annotation$Type.UNDERLINE) || (this.val$type == Annotation$Type.STRIKEOUT)) && (!this.pageView.deleteMode)) {
      this.pageView.muPdfReaderView.onModeChange();
    }
    if (!this.pageView.editMode) {
      this.pageView.muPdfReaderView.setMode(MuPDFView$Mode.Viewing);
    }
    this.pageView.annotationRender.setModeForAnnotation(false, localAnnotation);
    EnabledEvent localEnabledEvent = new EnabledEvent();
    localEnabledEvent.enabled = false;
    // A false EnabledEvent is posted on every dismissal, whatever the annotation type.
    BusProvider.getBus().post(localEnabledEvent);
  }
}
