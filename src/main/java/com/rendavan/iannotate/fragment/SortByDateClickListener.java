/*
 * Handles the modified-date choice in the sort popup: it closes the popup, switches to date mode
 * (101), re-sorts, and updates the sort label text where that label exists, which is on tablets.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

import com.rendavan.android.iannotate.R;

final class SortByDateClickListener
    implements android.view.View.OnClickListener
{
    final DocumentBrowserFragment fragment;

    SortByDateClickListener(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.sortPopup.dismiss();
        fragment.sortMode = 101;
        fragment.sortDocuments();
        if(fragment.sortLabel != null)
            fragment.sortLabel.setText(R.string.sort_by_modified);
    }
}
