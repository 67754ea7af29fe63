package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.view.DismissListener;

class MuPDFPageView$24
  implements DismissListener
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$24(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * Only forgets the dialog; selection and mode stay as they are.
   */
  public void onDismiss()
  {
    this.pageView.floatingdialog = null;
  }
}
