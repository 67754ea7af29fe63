/*
 * On the rename broadcast, re-sorts the browser's documents so that a renamed document moves to
 * its new place, then refreshes the rows. A broadcast that arrives before the adapter exists is
 * ignored.
 */
package com.rendavan.iannotate.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RenameDocumentReceiver extends BroadcastReceiver
{
    final DocumentBrowserFragment fragment;

    RenameDocumentReceiver(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if("com.rendavan.android.iannotate.action.RENAME_DOCUMENT".equals(intent.getAction()) && fragment.documentAdapter != null)
        {
            fragment.sortDocuments();
            fragment.documentAdapter.notifyDataSetChanged();
        }
    }
}
