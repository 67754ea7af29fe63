/*
 * Fills a list with one row per ExportRequest, reusing row views through a holder stored in the
 * view's tag. Each row shows the request's name as title and its path as a hint, and uses its
 * count field as the image resource id.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.ExportRequest;

import java.util.ArrayList;

/**
 * An adapter that provides export types in a list.
 * 
 */
public final class ExportTypeAdapter extends BaseAdapter {
    private Context                 context;
    private ArrayList<ExportRequest>    items;

    public ExportTypeAdapter(Context context, ArrayList<ExportRequest> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list shows no rows, and getItem then returns null.
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null ? (ExportRequest)items.get(position) : null;
    }

    @Override
    public final long getItemId(int index) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, final ViewGroup parent) {
        ExportTypeViewHolder holder;
        // Inflate and look up the views only for a new row; recycled rows reuse the holder from
        // the tag.
        if (view == null) {
            holder            = new ExportTypeViewHolder(this);
            view              = LayoutInflater.from(context).inflate(R.layout.list_item_export, parent, false);
            holder.icon       = (ImageView)view.findViewById(R.id.export_type_imageview);
            holder.title       = (TextView)view.findViewById(R.id.export_type_textview);
            holder.hint       = (TextView)view.findViewById(R.id.export_type_hint_textview);

            view.setTag(holder);
        } else {
            holder = (ExportTypeViewHolder) view.getTag();
        }
        final ExportRequest exportRequest = (ExportRequest)getItem(position);
        holder.title.setText(exportRequest.name);
        // The title colour is set on every bind from the export_text colour resource.
        holder.title.setTextColor(context.getResources().getColor(R.color.export_text));
        holder.hint.setText(exportRequest.path);
        // count is passed straight to setImageResource, so it must hold a drawable resource id.
        holder.icon.setImageResource(exportRequest.count);

        return view;
    }

}
