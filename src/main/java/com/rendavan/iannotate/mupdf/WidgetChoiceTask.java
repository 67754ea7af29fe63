/*
 * Sets the focused choice widget's selection in the background to the one option passed to
 * execute, then reports the change on the UI thread.
 */
package com.rendavan.iannotate.mupdf;

import android.os.AsyncTask;

class WidgetChoiceTask extends AsyncTask<String, Void, Void> {
    final WidgetChoiceClickListener listener;

    WidgetChoiceTask(WidgetChoiceClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... arg0) {
        // Only the first argument is used, wrapped as a one-element selection array.
        String[] options = { arg0[0] };
        listener.pageView.mCore.setFocusedWidgetChoiceSelected(options);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.pageView.changeReporter.run();
    }
}
