/*
 * Click listener whose onClick does nothing; it holds the activity but never uses it.
 */
package com.rendavan.iannotate;

import android.view.View;

final class NoopClickListener
    implements View.OnClickListener {

    final PdfActivityV2 activity;

    NoopClickListener(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void onClick(View view)
    {
    }
}
