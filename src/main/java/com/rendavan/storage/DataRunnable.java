package com.rendavan.storage;

import com.rendavan.annotation.AppData;

/**
 * Delivers the result on the UI thread, after any ProgressRunnable posted earlier.
 */
final class DataRunnable implements Runnable {
  final AppInitThread owner;
  final AppData data;

  DataRunnable(AppInitThread owner,AppData data) {
    this.owner= owner;
    this.data= data;

  }
 
  @Override
  public final void run() {
    owner.dispatchResult(data); // This callback must run on the ui thread.
  }

}
