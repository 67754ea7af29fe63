/*
 * Shows a non-cancelable saving dialog, passes through an empty background step, then dismisses
 * the dialog and runs the optional completion Runnable on the UI thread. The dialog is created
 * only in onPreExecute, so the task must be started with execute for onPostExecute to find it.
 */
package com.rendavan.iannotate.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.rendavan.android.iannotate.R;

final class SaveProgressTask extends AsyncTask {
    ProgressDialog md;
    final Runnable saveCompletion;
    final PdfFragment fragment;

    SaveProgressTask(PdfFragment pdfFragment, Runnable runnable) {
        this.fragment = pdfFragment;
        this.saveCompletion = runnable;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The dialog is dismissed before the completion runs, so the completion starts with no
        // dialog on screen.
        this.md.dismiss();
        if (this.saveCompletion != null) {
            this.saveCompletion.run();
        }
    }

    @Override
    protected final void onPreExecute() {
        this.md = new ProgressDialog(this.fragment.getContext());
        this.md.setMessage(this.fragment.getString(R.string.message_saving));
        this.md.setCancelable(false);
        this.md.show();
    }
}
