/*
 * Handles a pick in a widget choice list. The clicked index selects an option string, and a
 * background task stores it as the focused widget's selection.
 */
package com.rendavan.iannotate.mupdf;

import android.content.DialogInterface;

class WidgetChoiceClickListener implements DialogInterface.OnClickListener {
    final MuPDFPageView pageView;
    final String[] options;

    WidgetChoiceClickListener(MuPDFPageView pageView, String[] options) {
        this.pageView = pageView;
        this.options = options;
    }

    public void onClick(final DialogInterface dialog, int which) {
        // The task is kept on the page view.
        pageView.mSetWidgetChoice = new WidgetChoiceTask(this);
        pageView.mSetWidgetChoice.execute(options[which]);
    }
}
