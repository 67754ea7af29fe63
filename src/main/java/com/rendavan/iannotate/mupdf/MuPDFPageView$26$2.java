package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class MuPDFPageView$26$2
  implements DismissListener
{
  final MuPDFPageView$26 this$1;
  
  MuPDFPageView$26$2(MuPDFPageView$26 param26)
  {
    this.this$1 = param26;
  }
  
  /**
   * Only drops the dialog reference; nothing else is reset.
   */
  public void onDismiss()
  {
    this$1.this$0.floatingdialog = null;
  }
}
