/*
 * Forwards a tap on a storage option's remove button to the adapter's removeListener, reading the
 * row position from the Integer tag stored on the button.
 */
package com.rendavan.iannotate.adapter;

import android.view.View;

final class StorageOptionRemoveClickListener implements View.OnClickListener {
    final StorageOptionAdapter adapter;

    StorageOptionRemoveClickListener(StorageOptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        int position = ((Integer)v.getTag()).intValue();
        if (adapter.removeListener != null) {
            adapter.removeListener.onPageSelected(position);
        }
    }
}
