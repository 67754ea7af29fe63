/*
 * Runs one export off the UI thread through the hosting ExportActivity, with a loading dialog
 * around it. onPreExecute replaces any dialog that is showing, doInBackground collects the
 * exported path, and onPostExecute closes the dialog and either shows a toast, opens the single
 * file with a MIME type chosen by export type, or zips the paths and opens the archive.
 */
package com.rendavan.iannotate.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

/**
 * The hosting activity must be an ExportActivity, or the cast in doInBackground throws
 * ClassCastException.
 */
final class ExportTask extends AsyncTask {
  final ExportFragment fragment;
  private int exportType;

  public ExportTask(ExportFragment fragment, int exportType) {
    super();
    this.fragment = fragment;
    this.exportType = exportType;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    // The list holds at most one path, because only one export is run.
    ArrayList paths = new ArrayList();
    String exportPath = ((ExportActivity)this.fragment.getActivity()).exportFile(this.fragment.document, this.exportType);
    DebugLog.e();
    // A null or empty path adds nothing, leaving the list empty.
    if (!TextUtils.isEmpty(exportPath)) {
      paths.add(exportPath);
    }

    return paths;
  }

  @Override
  protected final void onPostExecute(Object result) {
    ArrayList paths = (ArrayList)result;
    if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
      this.fragment.progressDialog.dismiss();
    }

    StringBuilder message = new StringBuilder("result: ");
    message.append(paths);
    DebugLog.e();
    // An empty result for an annotation summary means there was nothing to summarize, so only a
    // toast is shown.
    if (this.exportType == ExportFragment.ExportTypes.ANNOTATION_SUMMARY.ordinal() && paths.size() == 0) {
      IAnnotateUtils.showShortToastResource(R.string.no_annotation_found, this.fragment.getActivity());
    } else if (paths.size() == 1) {
      String mimeType = null;
      // The original document keeps its own MIME type and the summary is text; the annotated export is a PDF.
      if (this.exportType == ExportFragment.ExportTypes.ORIGINAL_DOC.ordinal()) {
        mimeType = this.fragment.document.getMimeType();
      } else if (this.exportType == ExportFragment.ExportTypes.ANNOTATION_SUMMARY.ordinal()) {
        mimeType = "text/plain";
      } else {
        mimeType = "application/pdf";
      }

      ExportFragment.openExportResult(this.fragment, (String)paths.get(0), this.exportType, mimeType);
    } else {
      // Reached with an empty list for any non-summary type, since doInBackground returns at most
      // one path; the paths are zipped under getZipFileName and opened with ZIP_EXPORT_TYPE and no
      // MIME type.
      String zipFileName = ExportFragment.getZipFileName(this.fragment);
      IAnnotateUtils.zipPaths((String[])paths.toArray(new String[0]), zipFileName);
      ExportFragment.openExportResult(this.fragment, zipFileName, ExportFragment.ZIP_EXPORT_TYPE, (String)null);
    }

  }

  @Override
  protected final void onPreExecute() {
    // A dialog still showing is dismissed before the field is overwritten, so it is not left on
    // screen without a reference.
    if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
      this.fragment.progressDialog.dismiss();
    }

    this.fragment.progressDialog = IAnnotateUtils.createLoadingDialog(this.fragment.getActivity(), this.fragment.getString(R.string.progress_wait));
    this.fragment.progressDialog.show();
  }
}
