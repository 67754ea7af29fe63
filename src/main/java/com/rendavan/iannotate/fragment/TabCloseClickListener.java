/*
 * Reports a tab close to the handler's listener with the tagged position and the matching file
 * path. Nothing happens without a listener or when the position falls outside filePaths, e.g. tag
 * 3 with only three paths.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.View.OnClickListener;

final class TabCloseClickListener implements OnClickListener {
    final TabAdapter adapter;

    TabCloseClickListener(TabAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.handler.listener != null) {
            int position = ((Integer) v.getTag()).intValue();
            if (position < 0 || position >= adapter.handler.filePaths.size()) {
                return;
            }
            String filePath = (String) adapter.handler.filePaths.get(position);
            adapter.handler.listener.onFileClosed(position, filePath);
        }
    }
}
