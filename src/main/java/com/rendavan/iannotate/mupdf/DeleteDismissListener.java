package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class DeleteDismissListener
  implements DismissListener
{
  final EditActionClickListener this$1;
  
  DeleteDismissListener(EditActionClickListener param26)
  {
    this.this$1 = param26;
  }
  
  /**
   * Only drops the dialog reference; nothing else is reset.
   */
  public void onDismiss()
  {
    this$1.pageView.floatingdialog = null;
  }
}
