/*
 * Forwards a tap on a storage option row to the adapter's clickListener, taking the position from
 * the Integer tag that the adapter sets on the row layout.
 */
package com.rendavan.iannotate.adapter;

import android.view.View;

final class StorageOptionClickListener implements View.OnClickListener {
    final StorageOptionAdapter adapter;

    StorageOptionClickListener(StorageOptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        int position = ((Integer)v.getTag()).intValue();
        if (adapter.clickListener != null) {
            adapter.clickListener.onIndexChanged(position);
        }
    }
}
