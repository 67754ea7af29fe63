/*
 * Shows the clear-search button only while the search field holds text.
 */
package com.rendavan.iannotate;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher3
            implements TextWatcher {

        final PdfActivityV2 activity;


        SearchTextWatcher3(PdfActivityV2 pdfactivity)
        {
            activity = pdfactivity;
        }

        @Override
        public final void afterTextChanged(Editable editable)
        {
        }

        @Override
        public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
        {
        }

        @Override
        public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
        {
            int l;
            // Visibility 0 is VISIBLE and 8 is GONE, so the button leaves the layout when the
            // field empties; e.g. deleting the last character gives length 0 and hides it.
            if (charsequence.length() > 0)
            {
                l = 0;
            } else
            {
                l = 8;
            }
            activity.clearSearchButton.setVisibility(l);
        }
    }
