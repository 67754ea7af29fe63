package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.DismissListener;

class ColorDialogCallback
  implements DismissListener
{
  final EditActionClickListener this$1;
  final Annotation val$annotation;
  
  ColorDialogCallback(EditActionClickListener param26, Annotation paramAnnotation)
  {
    this.this$1 = param26;
    this.val$annotation = paramAnnotation;
  }
  
  /**
   * Clears both dialog references and deselects the annotation, then posts enabled=true, the
   * opposite of the markup dismiss.
   */
  public void onDismiss()
  {
    this$1.pageView.colorDialog = null;
    this$1.pageView.floatingdialog = null;
    DebugLog.debug();
    this$1.pageView.annotationRender.setModeForAnnotation(false, this.val$annotation);
    EnabledEvent localEnabledEvent = new EnabledEvent();
    localEnabledEvent.enabled = true;
    BusProvider.getBus().post(localEnabledEvent);
  }
}
