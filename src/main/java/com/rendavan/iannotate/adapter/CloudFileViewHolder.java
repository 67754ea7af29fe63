/*
 * Keeps the row views of one cloud file entry, found once by id, together with the owning adapter
 * so that clicks can reach its listener.
 */
package com.rendavan.iannotate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

/**
 * Row holder for file entries in CloudFileBrowserAdapter. Taps on the row layout forward getAdapterPosition() to
 * the adapter's listener, if one is set.
 */
final class CloudFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final CloudFileBrowserAdapter adapter;
    LinearLayout layout;
    ImageView icon;
    TextView name;
    ImageView cloudType;

    public CloudFileViewHolder(CloudFileBrowserAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        layout = (LinearLayout) itemView.findViewById(R.id.file_layout);
        icon = (ImageView) itemView.findViewById(R.id.file_icon);
        name = (TextView) itemView.findViewById(R.id.file_name);
        cloudType = (ImageView) itemView.findViewById(R.id.cloud_type_imageview);
        layout.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The listener is looked up on the adapter at click time, so a listener set after binding
        // still receives taps. A layout the adapter has disabled does not deliver taps.
        if (v.getId() == R.id.file_layout && adapter.listener != null) {
            adapter.listener.onPositionChanged(getAdapterPosition());
        }
    }
}
