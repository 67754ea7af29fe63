package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.util.DebugLog;

class MuPDFPageView$22
  extends AsyncTask<String, Void, Boolean>
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$22(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * The first argument is the text for the focused widget on this page.
   */
  protected Boolean doInBackground(String... paramVarArgs)
  {
    return Boolean.valueOf(this.pageView.mCore.setFocusedWidgetText(this.pageView.mPageNumber, paramVarArgs[0]));
  }
  
  /**
   * Reports the change even when the text was rejected.
   */
  protected void onPostExecute(Boolean paramBoolean)
  {
    this.pageView.changeReporter.run();
    if (!paramBoolean.booleanValue()) {
      DebugLog.info();
    }
  }
}
