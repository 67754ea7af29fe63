/*
 * Exports the selected session's first document, with its annotations, as a PDF into the public
 * Downloads folder. It records the chosen path on the fragment and, on KitKat and later, also
 * registers the file with the system downloads.
 */
package com.rendavan.iannotate.fragment;

import android.os.Build;
import android.os.Environment;

import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.File;

final class DownloadFileRunnable implements Runnable {
  final FileBrowserFragment fragment;

  DownloadFileRunnable(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // Creates the Downloads folder if it does not exist yet, so the export has a parent directory.
    if (!downloadsDir.exists()) {
      downloadsDir.mkdirs();
    }

    // For a session named "Report" this builds "<Downloads>/Report.pdf".
    StringBuilder path = new StringBuilder();
    path.append(downloadsDir.getPath());
    path.append(File.separator);
    path.append(this.fragment.selectedSession.getName());
    path.append(".pdf");
    // The path returned by getUniqueCopyPath is kept on the fragment so other code can find the
    // exported file.
    this.fragment.downloadDestination = IAnnotateUtils.getUniqueCopyPath(path.toString());
    this.fragment.getActivity();
    // Only the document at index 0 of the session is exported, to the stored destination.
    IAnnotateUtils.exportPdfWithAnnotations(this.fragment.selectedSession.findDocument(0), true, this.fragment.downloadDestination);
    // addToDownloads is called only on API 19 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      IAnnotateUtils.addToDownloads(this.fragment.getActivity(), this.fragment.downloadDestination);
    }

  }
}
