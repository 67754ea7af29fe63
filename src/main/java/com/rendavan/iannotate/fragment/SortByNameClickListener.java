/*
 * Handles the name choice in the sort popup: it closes the popup, sets mode 100 for collator
 * order, re-sorts, and updates the sort label when one exists, which is on tablets.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.android.iannotate.R;

final class SortByNameClickListener
    implements android.view.View.OnClickListener
{
    final DocumentBrowserFragment fragment;

    SortByNameClickListener(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.sortPopup.dismiss();
        fragment.sortMode = 100;
        fragment.sortDocuments();
        if(fragment.sortLabel != null)
            fragment.sortLabel.setText(R.string.sort_by_abc);
    }
}
