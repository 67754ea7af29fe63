/*
 * Reacts to the closing of the color dialog opened through EditActionClickListener. It reaches the
 * page view through that listener, clears its dialog state, takes the annotation out of its edit
 * mode and re-enables the controls through the bus.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.DismissListener;

class ColorDialogCallback
  implements DismissListener
{
  final EditActionClickListener clickListener;
  final Annotation annotation;
  
  ColorDialogCallback(EditActionClickListener clickListener, Annotation annotation)
  {
    this.clickListener = clickListener;
    this.annotation = annotation;
  }
  
  /**
   * Clears both dialog references and deselects the annotation, then posts enabled=true, the
   * opposite of the markup dismiss.
   */
  public void onDismiss()
  {
    // Both references are nulled first, so the page view can no longer reach the closed dialog
    // through either field.
    clickListener.pageView.colorDialog = null;
    clickListener.pageView.floatingdialog = null;
    DebugLog.debug();
    clickListener.pageView.annotationRender.setModeForAnnotation(false, this.annotation);
    EnabledEvent event = new EnabledEvent();
    event.enabled = true;
    BusProvider.getBus().post(event);
  }
}
