/*
 * Turns a list of storage options into rows that each show an icon, a label and a close icon. Row
 * listeners are created once per inflated view and read the row position from the tapped view's
 * tag, which is reset on every bind. A tap on the row layout goes to the selected listener, and a
 * tap on the close icon goes to the delete listener, each only if one has been set. When the
 * adapter is built for export, the close icon is hidden.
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
import com.rendavan.iannotate.model.OnCloudConnectionDeleteListener;
import com.rendavan.iannotate.model.OnCloudConnectionSelectedListener;
import com.rendavan.iannotate.util.StorageOption;

import java.util.ArrayList;

public class CloudConnectionsAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<StorageOption> storageList;
    private OnCloudConnectionSelectedListener onCloudConnSelectedListener;
    private OnCloudConnectionDeleteListener onCloudConnDeleteListener;
    /**
     * Set once at construction; when true, no row offers the close icon.
     */
    private boolean exportCloudConnections;

    public CloudConnectionsAdapter(Context context, ArrayList<StorageOption> storageList, boolean exportCloudConnections)
    {
        this.mContext = context;
        this.storageList = storageList;
        this.exportCloudConnections = exportCloudConnections;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return (storageList != null) ? storageList.size() : 0;
    }

    @Override
    public StorageOption getItem(int index)
    {
        return (storageList != null) ? storageList.get(index) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every position reports the same id.
        return 0;
    }

    private class ViewHolder
    {
        private ImageView cloudConnImageView;
        private TextView cloudConnName;
        private ImageView closeImageView;
        private LinearLayout cloudConnectionLayout;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (view == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_cloud_connection, parent, false);
            holder.cloudConnImageView = (ImageView) view.findViewById(R.id.cloud_connection_imageView);
            holder.cloudConnName = (TextView) view.findViewById(R.id.cloud_connection_name);
            holder.closeImageView = (ImageView) view.findViewById(R.id.close_cloud_connection);
            holder.cloudConnectionLayout = (LinearLayout) view.findViewById(R.id.cloud_connection_layout);
            // Created only when a view is inflated; the position is read from the tag at tap time,
            // not captured, because the same view is later rebound to other positions.
            holder.cloudConnectionLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag holds a boxed Integer; binding always follows inflation, so it is
                    // set before any tap can happen.
                    int position = (Integer) v.getTag();
                    if (onCloudConnSelectedListener != null)
                    {
                        onCloudConnSelectedListener.onCloudConnectionSelected(position);
                    }
                }
            });
            // Same tag scheme as the row layout, but it goes to the delete listener instead.
            holder.closeImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int position = (Integer) v.getTag();
                    if (onCloudConnDeleteListener != null)
                    {
                        onCloudConnDeleteListener.onCloudConnectionDelete(position);
                    }
                }
            });
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        StorageOption storageOption = getItem(pos);
        holder.cloudConnImageView.setImageResource(storageOption.icon_id);
        holder.cloudConnName.setText(storageOption.label);
        // Both clickable views get the current position, which is what their listeners read when
        // tapped.
        holder.closeImageView.setTag(pos);
        holder.cloudConnectionLayout.setTag(pos);
        // Visibility is only ever set to gone here; because the flag is the same for the whole
        // adapter, every row ends up in the same state.
        if (exportCloudConnections)
        {
            holder.closeImageView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * A null listener makes close taps do nothing.
     */
    public void setOnCloudConnDeleteListener(OnCloudConnectionDeleteListener onCloudConnDeleteListener)
    {
        this.onCloudConnDeleteListener = onCloudConnDeleteListener;
    }

    /**
     * A null listener makes row taps do nothing.
     */
    public void setOnCloudConnSelectedListener(OnCloudConnectionSelectedListener onCloudConnSelectedListener)
    {
        this.onCloudConnSelectedListener = onCloudConnSelectedListener;
    }
}
