package com.rendavan.iannotate.mupdf;

import com.rendavan.annotation.Annotation2;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

class MuPDFPageView$15
  extends AsyncTask<Void, Void, Annotation[]>
{
  final MuPDFPageView pageView;
  final CompletionCallback listener;
  
  MuPDFPageView$15(MuPDFPageView paramMuPDFPageView, CompletionCallback paramCompletionCallback)
  {
    this.pageView = paramMuPDFPageView;
    this.listener = paramCompletionCallback;
  }
  
  /**
   * Returns null when there is no bridge or the page has no annotations.
   */
  protected Annotation[] doInBackground(Void... paramVarArgs)
  {
    Annotation[] arrayOfAnnotation = null;
    int i = 0;
    new StringBuilder("##Size msize ").append(this.pageView.mSize.x).append(",").append(this.pageView.mSize.y);
    DebugLog.debug();
    // The page size is fetched before the bridge call, which takes it as truncated ints.
    this.pageView.mupdfPageSize = this.pageView.mCore.getPageSize(this.pageView.mPageNumber);
    new StringBuilder("##Size mupdfPageSize ").append(this.pageView.mupdfPageSize.x).append(",").append(this.pageView.mupdfPageSize.y);
    DebugLog.debug();
    // The fresh page size is in place, so the scale is marked current.
    this.pageView.scaleChanged = false;
    if (this.pageView.sessionDocumentAnnotationBridge != null)
    {
      // detach the previously loaded annotations before reloading the page
      if (this.pageView.mAnnotations != null)
      {
        for (Annotation localAnnotation : this.pageView.mAnnotations)
        {
          Annotation2 localAnnotation2 = localAnnotation.getIa4Annotation();
          localAnnotation2.removeObserver();
        }
      }
      ArrayList<Annotation> localArrayList = this.pageView.sessionDocumentAnnotationBridge.getAnnotationForPage(this.pageView.mPageNumber, (int)this.pageView.mupdfPageSize.x, (int)this.pageView.mupdfPageSize.y);
      if ((localArrayList != null) && (localArrayList.size() > 0))
      {
        // The array is sized to the whole list, but annotations missing from their session are
        // skipped, so trailing slots stay null.
        arrayOfAnnotation = new Annotation[localArrayList.size()];
        for (Annotation localAnnotation : localArrayList)
        {
          Annotation2 localAnnotation2 = localAnnotation.getIa4Annotation();
          if (localAnnotation2.session.contains(localAnnotation2))
          {
            // Only kept annotations are observed, so comment changes redraw them.
            localAnnotation.getIa4Annotation().addObserver(this.pageView.commentListener);
            arrayOfAnnotation[i] = localAnnotation;
            i++;
          }
        }
      }
    }
    return arrayOfAnnotation;
  }
  
  /**
   * Hands the result to the view with the caller's listener.
   */
  protected void onPostExecute(Annotation[] paramArrayOfAnnotation)
  {
    this.pageView.onAnnotationLoaded(paramArrayOfAnnotation, this.listener);
  }
}
