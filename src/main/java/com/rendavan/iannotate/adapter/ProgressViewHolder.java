/*
 * Holds the trailing progress row of CloudFileBrowserAdapter; the adapter shows or hides
 * progressLayout and uses the bind of this row to request more files.
 */
package com.rendavan.iannotate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;

final class ProgressViewHolder extends RecyclerView.ViewHolder {
    final CloudFileBrowserAdapter adapter;
    LinearLayout progressLayout;

    public ProgressViewHolder(CloudFileBrowserAdapter adapter,View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.progressLayout = (LinearLayout) itemView.findViewById(R.id.list_item_progress_layout);
    }
}
