/*
 * Signs the focused signature field in the background with a key file and password, then on the UI
 * thread either reports the change or clears the password field and restarts signing with the same
 * file.
 */
package com.rendavan.iannotate.mupdf;

import android.os.AsyncTask;
import android.net.Uri;

class SignKeyFileTask extends AsyncTask<Void, Void, Boolean> {
    final MuPDFPageView pageView;
    final Uri uri;
    final String password;

    SignKeyFileTask(MuPDFPageView pageView, Uri uri, String password) {
        this.pageView = pageView;
        this.uri = uri;
        this.password = password;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The key file path is the URI's encoded path decoded back to plain characters, so %20
        // becomes a space.
        return pageView.mCore.signFocusedSignature(Uri.decode(uri.getEncodedPath()), password);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success)
            pageView.changeReporter.run();
        else
        {
            pageView.mPasswordText.setText("");
            pageView.signWithKeyFile(uri);
        }
    }
}
