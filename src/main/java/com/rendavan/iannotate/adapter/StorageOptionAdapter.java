/*
 * Lists storage options with an icon, a label and a remove button, reusing rows through a holder
 * kept in each view's tag. Click handlers are attached once per inflated row and find their
 * position from the tag that every bind rewrites, so a recycled row reports its current position.
 * Row taps go to clickListener.onIndexChanged and remove taps go to removeListener.onPageSelected.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.IndexChangeListener;
import com.rendavan.iannotate.model.PageSelectionListener;
import com.rendavan.iannotate.util.StorageOption;

import java.util.ArrayList;

/**
 * An adapter that provides storage options in a list.
 * 
 */
public final class StorageOptionAdapter extends BaseAdapter {
    /**
     * Both listeners are read at click time and may be null, in which case the tap is ignored.
     */
    public IndexChangeListener clickListener;
    public PageSelectionListener removeListener;
    private Context                 context;
    private ArrayList<StorageOption>    options;
    private boolean hideRemoveButton;

    public StorageOptionAdapter(Context context, ArrayList<StorageOption> options,boolean hideRemoveButton) {
        this.context = context;
        this.options = options;
        this.hideRemoveButton = hideRemoveButton;
    }

    public final StorageOption getOption(int position) {
        // A null list yields null; otherwise the position must be within range.
        return options != null ? (StorageOption)options.get(position) : null;
    }

    @Override
    public final int getCount() {
        return options != null ? options.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return getOption(position);
    }

    @Override
    public final long getItemId(int index) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, final ViewGroup parent) {
        StorageOptionViewHolder holder;
        if (view == null) {
            holder            = new StorageOptionViewHolder(this);
            view              = LayoutInflater.from(context).inflate(R.layout.list_item_cloud_connection, parent, false);
            holder.icon       = (ImageView)view.findViewById(R.id.cloud_connection_imageView);
            holder.name       = (TextView)view.findViewById(R.id.cloud_connection_name);
            holder.removeButton = (ImageView)view.findViewById(R.id.close_cloud_connection);
            holder.layout     = (LinearLayout)view.findViewById(R.id.cloud_connection_layout);
            // Handlers are created only here, not per bind, because they read the position from
            // the view tag rather than holding it.
            holder.layout.setOnClickListener(new StorageOptionClickListener(this));
            holder.removeButton.setOnClickListener(new StorageOptionRemoveClickListener(this));

            view.setTag(holder);
        } else {
            holder = (StorageOptionViewHolder) view.getTag();
        }
        final StorageOption option = getOption(position);
        holder.icon.setImageResource(option.icon_id);
        holder.name.setText(option.label);
        // Both tags must be refreshed on each bind, and the click handlers cast them to Integer.
        holder.removeButton.setTag(Integer.valueOf(position));
        holder.layout.setTag(Integer.valueOf(position));
        // hideRemoveButton is fixed at construction and hides the button on every bind.
        if(this.hideRemoveButton) {
            holder.removeButton.setVisibility(View.GONE);
        }

        return view;
    }

}
