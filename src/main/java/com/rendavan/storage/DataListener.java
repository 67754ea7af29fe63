package com.rendavan.storage;

import com.rendavan.annotation.AppData;

/**
 * This interface returns data asynchronously.
 */
public interface DataListener {

  /**
   * All required I/O related to {@link com.rendavan.annotation.AppData
   * AppData} has completed.
   *
   * @param data all the application data that was read in the background thread and
   *            is now ready for use.
   */
  public void onDataReady(AppData data);
}
