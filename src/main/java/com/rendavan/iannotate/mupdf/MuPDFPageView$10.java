package com.rendavan.iannotate.mupdf;

import com.rendavan.annotate.AnnotationCreator;

class MuPDFPageView$10
  extends AsyncTask<Void, Void, Void>
{
  final MuPDFPageView pageView;
  final int color;
  final int alpha;
  
  MuPDFPageView$10(MuPDFPageView paramMuPDFPageView, int paramInt1, int paramInt2)
  {
    this.pageView = paramMuPDFPageView;
    this.color = paramInt1;
    this.alpha = paramInt2;
  }
  
  /**
   * The index is read when the task runs, not when it was created, so it must still point into
   * originalList then.
   */
  protected Void doInBackground(Void... paramVarArgs)
  {
    this.pageView.originalList[this.pageView.mSelectedAnnotationIndex].fireEvent("color", AnnotationCreator.toColor(this.color, this.alpha));
    return null;
  }
  
  protected void onPostExecute(Void paramVoid)
  {
    // Redraw so the new color shows.
    this.pageView.mSearchView.postInvalidate();
  }
}
