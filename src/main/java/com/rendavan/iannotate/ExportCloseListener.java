/*
 * Click listener that finishes the export activity, whichever view was clicked.
 */
package com.rendavan.iannotate;

import android.view.View;

final class ExportCloseListener implements android.view.View.OnClickListener {
    final ExportActivity activity;

    ExportCloseListener(ExportActivity exportactivity) {
        activity = exportactivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
