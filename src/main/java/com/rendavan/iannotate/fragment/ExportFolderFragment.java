/*
 * Folder picker used while exporting: it switches the inherited cloud browser into export mode and
 * reads the export type from the fragment arguments. Taps on plain files are ignored, so only
 * folders can be opened. The choose-destination button hands the storage option, the last cloud
 * file in the app state and the export type to the hosting activity.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.View;

import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.StorageChoiceListener;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;

public class ExportFolderFragment extends ConnectionFileBrowserFragment {
  private static final String TAG13;
  /**
   * Export type read from the "export type" argument; it is 0 when that argument is absent.
   */
  public int exportType;

  public ExportFolderFragment() {
    super();
  }

  static {
    TAG13 = ExportFolderFragment.class.getSimpleName();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    StringBuilder message = new StringBuilder("onCreate: ");
    message.append(this.isExport);
    DebugLog.e();
    // Both isExport and exportType are set before super.onCreate runs.
    this.isExport = true;
    Bundle arguments = this.getArguments();
    if (arguments != null) {
      // Same key that FileBrowserArgsFragment.toBundle writes.
      this.exportType = arguments.getInt("export type");
      message = new StringBuilder("##Export type ");
      message.append(this.exportType);
      DebugLog.b();
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  public final void onPositionChanged(int position) {
    DebugLog.e();
    IAnnotateFile file = this.adapter.getFile(position);
    StringBuilder message = new StringBuilder("isFolder: ");
    message.append(file.isFolder());
    DebugLog.c();
    // Only folders reach the superclass handler; a tap on a file does nothing here.
    if (file.isFolder()) {
      super.onPositionChanged(position);
    }

  }

  @Override
  public void onClick(View v) {
    ArrayList selectedFiles = null;
    // When the button is the destination chooser, the result goes to the activity instead of the
    // superclass.
    if (v == chooseDestinationButton) {
      selectedFiles = AppState.getInstance().getCloudFiles(getActivity());
      CloudFile selectedCloudFile = null;

      // With a null or empty list, selectedCloudFile stays null; otherwise the last entry is used,
      // e.g. the third of three.
      if (selectedFiles != null && selectedFiles.size() > 0) {
        selectedCloudFile = (CloudFile) selectedFiles.get(selectedFiles.size() - 1);
      }

      ((StorageChoiceListener) getActivity()).onStorageChosen(storageOption, selectedCloudFile,
          exportType);
    } else {
      // Any other view is handled by the superclass.
      super.onClick(v);
    }
  }

  /**
   * Logs, then returns whatever the superclass's onBackPressed2 returns.
   */
  @Override
  public final boolean onBackPressed2() {
    DebugLog.c();
    return super.onBackPressed2();
  }
}
