package com.rendavan.storage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.rendavan.annotation.AppData;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.util.DebugLog;

/**
 * Initiate I/O operations in the application in a separate thread. The data is
 * exposed through a callback.
 */
public class AppInitThread extends Thread {
  private static final String TAG =
      AppInitThread.class.getSimpleName();

  private Context context;
  private boolean showProgress;
  /**
   * Set on the UI thread by ProgressRunnable and cleared in dispatchResult.
   */
  ProgressDialog progressDialog;

  /**
   * The interface through which application data is returned when ready.
   */
  public DataListener listener;

  /**
   * Asynchronously initialize the application and return the data in a
   * callback. If the context is an activity and showProgress is set, a
   * progress dialog is displayed.
   *
   * @param context  this should normally be a class derived from
   *            {@link android.app.Activity Activity}, and it will be used to
   *            show the progress dialog while the data is loaded. A valid
   *            context is REQUIRED.
   * @param showProgress true if a progress dialog should be displayed
   */
  public AppInitThread(Context context,boolean showProgress) {
         
    this.context = context;
    this.showProgress = showProgress;
  }

  /**
   * Dismisses the progress dialog and hands the data to the listener.
   */

final void dispatchResult(AppData data) {
    // Both runnables are posted from the worker thread in order. The dialog therefore exists
    // before DataRunnable calls this.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    // The listener must be set before start(); otherwise the result is dropped.
    if (null != listener) {
      listener.onDataReady(data);
    }

}

  @Override
public void run() {
    try {
      Activity activity = null;
      if (context instanceof Activity) {
        activity = (Activity) context;
      }

      if (showProgress && activity != null) {
        activity.runOnUiThread(new ProgressRunnable(this,activity));
      }

      // The context must be non-null, and its application must be an IAnnotateApp.
      Context appContext = context.getApplicationContext();
      if (!(appContext instanceof IAnnotateApp)) {
        throw new IllegalArgumentException("Could not get IAnnotateApp from the given context");
      }

      IAnnotateApp iannotateApp = (IAnnotateApp) appContext;
      iannotateApp.initAppData();
      // An interrupt during initAppData stops the result from being delivered.
      if (!isInterrupted()) {
        final AppData data = iannotateApp.getAppData();
        if (activity != null) {
          activity.runOnUiThread(new DataRunnable(this,data));
        } else {
          dispatchResult(data);
        }
      }
    } catch (Exception ex) {
    	// Exceptions are rethrown unless the thread was interrupted; then they are only logged.
    	if (!isInterrupted()) {
          throw ex;
		}
    	DebugLog.h();
    }
  }
}
