package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class MuPDFPageView$25
  implements DismissListener
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$25(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * Only forgets the dialog; nothing else is reset.
   */
  public void onDismiss()
  {
    this.pageView.floatingdialog = null;
  }
}
