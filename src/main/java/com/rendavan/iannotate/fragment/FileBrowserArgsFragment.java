/*
 * Cloud connection list shown while exporting: it sets export mode, keeps the export type from its
 * arguments, and passes that type on in the bundle it builds for a chosen storage option.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;

import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.StorageOption;

public class FileBrowserArgsFragment extends CloudConnectionsFragment2 {
  private static final String TAG12;
  /**
   * Stays 0 until onCreate reads it from the arguments.
   */
  int exportType;

  public FileBrowserArgsFragment() {
    super();
  }

  static {
    TAG12 = FileBrowserArgsFragment.class.getSimpleName();
  }

  @Override
  protected final Bundle toBundle(StorageOption option) {
    StringBuilder message = new StringBuilder("getFileBrowserArguments, ");
    message.append(this.exportType);
    DebugLog.e();
    Bundle bundle = new Bundle();
    bundle.putSerializable("CloudData", option);
    bundle.putInt("export type", this.exportType);
    return bundle;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the superclass already runs in export mode.
    this.exportMode = true;
    super.onCreate(savedInstanceState);
    // The export type is read only when the activity is not finishing and arguments exist.
    if (!this.getActivity().isFinishing()) {
      Bundle arguments = this.getArguments();
      if (arguments != null) {
        this.exportType = arguments.getInt("export type");
      }

    }
  }
}
