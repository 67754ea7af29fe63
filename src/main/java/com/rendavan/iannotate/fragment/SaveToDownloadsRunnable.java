/*
 * Exports the current document with its annotations as a PDF into the public Downloads folder. The
 * file takes the session name, the path goes through getUniqueCopyPath, and the resulting path is
 * recorded on the fragment.
 */
package com.rendavan.iannotate.fragment;

import android.os.Build;
import android.os.Environment;

import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.File;

final class SaveToDownloadsRunnable implements Runnable {
    final PdfFragment fragment;

    SaveToDownloadsRunnable(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void run() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (!downloads.exists()) {
            // mkdirs also creates any missing parent directories.
            downloads.mkdirs();
        }

        // For a session named Report, the candidate path is the Downloads path plus /Report.pdf,
        // and getUniqueCopyPath turns it into the path that is actually written.
        fragment.downloadedPath = IAnnotateUtils.getUniqueCopyPath(downloads.getPath() + File.separator
                + fragment.session.getName() + ".pdf");
        fragment.getActivity();
        IAnnotateUtils.exportPdfWithAnnotations(fragment.documentSession, true, fragment.downloadedPath);

        // The file is registered with Downloads only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            IAnnotateUtils.addToDownloads(fragment.getActivity(), fragment.downloadedPath);
        }
    }
}
