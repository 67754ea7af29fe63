/*
 * Runs a search with the trimmed text of the search field when Enter is released in it.
 */
package com.rendavan.iannotate;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener2
            implements View.OnKeyListener {

        final PdfActivityV2 activity;


        SearchKeyListener2(PdfActivityV2 pdfactivity)
        {
            activity = pdfactivity;
        }

        @Override
        public final boolean onKey(View view, int i, KeyEvent keyevent)
        {
            // 66 is KeyEvent.KEYCODE_ENTER and action 1 is ACTION_UP, so only the release triggers
            // one search; returning false lets every other key, and the Enter press, through.
            if (i == 66 && keyevent.getAction() == 1)
            {
                activity.performSearch(activity.searchEditText.getText().toString().trim());
                return true;
            } else
            {
                return false;
            }
        }
    }
