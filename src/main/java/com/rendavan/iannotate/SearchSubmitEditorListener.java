/*
 * Handles IME actions from the search field: the search action runs performSearch with the trimmed
 * text, and the keyboard is hidden for every action.
 */
package com.rendavan.iannotate;

import android.view.KeyEvent;
import android.widget.TextView;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class SearchSubmitEditorListener
            implements TextView.OnEditorActionListener {

        final PdfActivityV2 activity;


        SearchSubmitEditorListener(PdfActivityV2 pdfactivity)
        {
            activity = pdfactivity;
        }

        @Override
        public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
        {
            boolean flag;
            // 3 is EditorInfo.IME_ACTION_SEARCH; returning false leaves other actions to the
            // default handling, though the keyboard below is still hidden.
            if (i == 3)
            {
                activity.performSearch(activity.searchEditText.getText().toString().trim());
                flag = true;
            } else
            {
                flag = false;
            }
            IAnnotateUtils.hideKeyboard(activity, activity.searchEditText.getWindowToken());
            return flag;
        }
    }
