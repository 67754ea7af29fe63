/*
 * Posted to the UI thread by AppInitThread.run to build and show a loading dialog and store it in
 * the owner, where dispatchResult later dismisses it.
 */
package com.rendavan.storage;

import android.app.Activity;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ProgressRunnable implements Runnable {
  final AppInitThread owner;
  final Activity activity;

  ProgressRunnable(AppInitThread owner,Activity activity) {
    this.owner= owner;
    this.activity=activity;

  }
 
  @Override
  public final void run() {
    
    owner.progressDialog =
        IAnnotateUtils.createLoadingDialog(activity,
            activity.getString(R.string.progress_initializing));
    owner.progressDialog.show();
  }

}
