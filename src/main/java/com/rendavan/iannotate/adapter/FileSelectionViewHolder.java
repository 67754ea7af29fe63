/*
 * Row holder for FileSelectionAdapter that finds the file views once and handles taps on the row
 * layout.
 */
package com.rendavan.iannotate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

public final class FileSelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final FileSelectionAdapter adapter;
    LinearLayout layout;
    ImageView icon;
    TextView name;

    public FileSelectionViewHolder(FileSelectionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        layout = (LinearLayout) itemView.findViewById(R.id.file_layout);
        icon = (ImageView) itemView.findViewById(R.id.file_icon);
        name = (TextView) itemView.findViewById(R.id.file_name);
        layout.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.file_layout && adapter.listener != null) {
            int position = getAdapterPosition();
            // The position is marked selected before the listener hears of it, so the listener
            // already sees it in the adapter. Nothing here rebinds, so the dimming appears on the
            // next bind, and selection is only recorded when a listener is set.
            adapter.selected.put(position, true);
            adapter.listener.onPositionChanged(position);
        }
    }
}
