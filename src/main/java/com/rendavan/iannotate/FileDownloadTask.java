/*
 * Downloads a document from a URL into the external storage root on a background thread, showing a
 * horizontal progress dialog. It then opens the saved file or shows an error toast. The
 * constructor creates the dialog on the activity; onPreExecute configures and shows it, and
 * doInBackground runs downloadFile. onProgressUpdate receives percentages as strings, and
 * onPostExecute dismisses the dialog. downloadFile returns the saved path, or null when there is
 * no network or any exception occurs, and a null result selects the error toast.
 */
package com.rendavan.iannotate;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

final class FileDownloadTask extends AsyncTask {
    final PdfActivity activity;
    Uri uri;

    /**
     * The dialog is created here and stored on the activity, so every later callback relies on
     * this constructor having run.
     */
    public FileDownloadTask(final PdfActivity pdfActivity, Uri documentUri, final Context context) {
        activity = pdfActivity;
        activity.progressDialog = new ProgressDialog(context);
        uri = documentUri;
    }

    private String downloadFile() {
        String outputFilePath = null;

        // Without a network, no connection is attempted and the null result leads onPostExecute to
        // show the error toast.
        if (!IAnnotateUtils.isNetworkConnected(activity.getApplicationContext())) {
            outputFilePath = null;
        } else {
            try {
                final java.net.URL url = new URL(uri.toString());
                final URLConnection connection = url.openConnection();
                InputStream input = null;
                OutputStream output = null;
                try {
                connection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                final int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);
                // The local name is the URI's last path segment; for example, a path of
                // /docs/report.pdf is saved as report.pdf directly in the external storage
                // directory. FileOutputStream replaces any existing file of that name.
                outputFilePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/"
                        + uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1);

                DebugLog.logTrace();

                output = new FileOutputStream(outputFilePath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Worked progress: with a content length of 2048 bytes, the first 1024-byte read
                // makes total 1024 and publishes 1024 * 100 / 2048 = 50. Because total is a long,
                // total * 100 is computed in long arithmetic.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                    output.write(data, 0, count);
                }

                output.flush();
                } finally {
                    // Nested finally blocks close the output, then the input, then disconnect an
                    // HTTP connection, so each step still runs if an earlier close throws.
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                        } finally {
                            if (connection instanceof HttpURLConnection) {
                                ((HttpURLConnection) connection).disconnect();
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // Any failure, including one during the copy or the closes, is logged and reported
                // as a null path.
                DebugLog.logError();

                outputFilePath = null;
            }
        }

        return outputFilePath;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return downloadFile();
    }

    @Override
    protected final void onPostExecute(Object result) {
        final String outputFilePath = (String) result;
        activity.progressDialog.dismiss();
        if (outputFilePath != null) {
            // The saved file is handed to openUri as a file URI.
            final Uri localUri = Uri.fromFile(new File(outputFilePath));
            activity.openUri(localUri);
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.toast_error_file_downlaod), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    protected final void onPreExecute() {
        activity.progressDialog.setMessage(activity.getString(R.string.downloading));
        activity.progressDialog.setMax(100);
        activity.progressDialog.setProgress(0);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Progress arrives as a one-element String array holding the integer percentage built in
        // downloadFile.
        final int progress = Integer.parseInt(((String[]) values)[0]);
        activity.progressDialog.setProgress(progress);
    }
}
