package com.rendavan.iannotate.mupdf;

import android.content.DialogInterface;

class MuPDFPageView$2
  implements DialogInterface.OnClickListener
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$2(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * Any button just closes the dialog; its index is ignored.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
