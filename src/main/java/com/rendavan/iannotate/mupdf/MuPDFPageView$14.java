package com.rendavan.iannotate.mupdf;

import android.graphics.Bitmap;
import android.os.Build;

class MuPDFPageView$14
  extends MuPDFCancellableTaskDefinition<Void, Void>
{
  final MuPDFPageView pageView;
  final Bitmap val$bm;
  final int val$sizeX;
  final int val$sizeY;
  final int val$patchX;
  final int val$patchY;
  final int val$patchWidth;
  final int val$patchHeight;
  
  MuPDFPageView$14(MuPDFPageView paramMuPDFPageView, MuPDFCore paramMuPDFCore, Bitmap paramBitmap, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    super(paramMuPDFCore);
    this.pageView = paramMuPDFPageView;
    this.val$bm = paramBitmap;
    this.val$sizeX = paramInt1;
    this.val$sizeY = paramInt2;
    this.val$patchX = paramInt3;
    this.val$patchY = paramInt4;
    this.val$patchWidth = paramInt5;
    this.val$patchHeight = paramInt6;
  }
  
  /**
   * Updates the patch only while a page is bound; -1 means no page.
   */
  public Void doInBackground(MuPDFCore$Cookie paramCookie, Void... paramVarArgs)
  {
    if (this.pageView.mPageNumber != -1)
    {
      // On API levels 11 to 13 the bitmap is cleared to transparent first.
      if ((Build.VERSION.SDK_INT >= 11) && (Build.VERSION.SDK_INT < 14)) {
        this.val$bm.eraseColor(0);
      }
      // Unlike the full draw, failures here are not caught and leave the task.
      this.pageView.mCore.updatePage(this.val$bm, this.pageView.mPageNumber, this.val$sizeX, this.val$sizeY, this.val$patchX, this.val$patchY, this.val$patchWidth, this.val$patchHeight, paramCookie);
    }
    return null;
  }
}
