package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

class MuPDFPageView$16
  extends AsyncTask<Void, Void, RectF[]>
{
  final MuPDFPageView pageView;
  final int page;
  
  MuPDFPageView$16(MuPDFPageView paramMuPDFPageView, int paramInt)
  {
    this.pageView = paramMuPDFPageView;
    this.page = paramInt;
  }
  
  /**
   * Uses the page given at construction, not the view's current page.
   */
  protected RectF[] doInBackground(Void... paramVarArgs)
  {
    return this.pageView.mCore.getWidgetAreas(this.page);
  }
  
  protected void onPostExecute(RectF[] paramArrayOfRectF)
  {
    this.pageView.mWidgetAreas = paramArrayOfRectF;
  }
}
