package com.rendavan.iannotate.mupdf;

import com.rendavan.iannotate.util.DebugLog;

class MuPDFPageView$21
  extends AsyncTask<String, Void, Boolean>
{
  final MuPDFPageView pageView;
  
  MuPDFPageView$21(MuPDFPageView paramMuPDFPageView)
  {
    this.pageView = paramMuPDFPageView;
  }
  
  /**
   * The text comes as the first argument and goes to the focused widget on this page.
   */
  protected Boolean doInBackground(String... paramVarArgs)
  {
    return Boolean.valueOf(this.pageView.mCore.setFocusedWidgetText(this.pageView.mPageNumber, paramVarArgs[0]));
  }
  
  /**
   * The change reporter runs whether or not the text was accepted.
   */
  protected void onPostExecute(Boolean paramBoolean)
  {
    this.pageView.changeReporter.run();
    if (!paramBoolean.booleanValue()) {
      DebugLog.info();
    }
  }
}
