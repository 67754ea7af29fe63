/*
 * Holds the views of one activity row, looked up once by id. A tap on the row layout becomes a
 * call on the adapter's item click listener with the row's current adapter position.
 */
package com.rendavan.iannotate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

public final class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ActivityListAdapter adapter;
    LinearLayout layout;
    ImageView icon;
    TextView documentName;
    TextView description;
    TextView userName;
    TextView timeStamp;

    public ActivityViewHolder(ActivityListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        layout = (LinearLayout) itemView.findViewById(R.id.activity_list_item_layout);
        icon = (ImageView) itemView.findViewById(R.id.activity_icon_imageview);
        documentName = (TextView) itemView.findViewById(R.id.document_name_textview);
        description = (TextView) itemView.findViewById(R.id.activity_desc_textview);
        userName = (TextView) itemView.findViewById(R.id.user_name_editText);
        timeStamp = (TextView) itemView.findViewById(R.id.activity_time_stamp_textview);
        layout.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The listener is read from the adapter at click time, so it can be set or cleared after
        // rows exist. getAdapterPosition can be RecyclerView.NO_POSITION while an update is
        // pending, and it is passed on unchecked.
        if (v.getId() == R.id.activity_list_item_layout && adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
