/*
 * Clears the page view's floating dialog reference, reached through the edit-action click
 * listener, once that dialog is dismissed.
 */
package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class DeleteDismissListener
  implements DismissListener
{
  final EditActionClickListener clickListener;
  
  DeleteDismissListener(EditActionClickListener clickListener)
  {
    this.clickListener = clickListener;
  }
  
  public void onDismiss()
  {
    clickListener.pageView.floatingdialog = null;
  }
}
