/*
 * Adapter that lists cloud folder entries. Each row shows a CloudFile's name and the icon that
 * ConnectionFileBrowserFragment.getFolderIcon picks for it. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.rendavan.iannotate.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.CloudFile;

import java.util.ArrayList;

final class CloudFolderAdapter extends BaseAdapter {

    private final ConnectionFileBrowserFragment fragment;

    private Context context;
    private ArrayList items;

    public CloudFolderAdapter(ConnectionFileBrowserFragment fragment2,Context context, ArrayList list) {
        this.fragment = fragment2;
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so the list has no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated once and its child views are stored in the tag; recycled rows
        // reuse that holder and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder(this);

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cloud_folder_list_item, parent, false);

            holder.icon = (ImageView) convertView
                    .findViewById(R.id.cloud_folder_image);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.cloud_folder_name_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each item in the list must be a CloudFile, or this cast throws ClassCastException.
        CloudFile cloudFile = (CloudFile) getItem(position);

        holder.nameText.setText(cloudFile.getName());
        holder.icon.setImageResource(ConnectionFileBrowserFragment.getFolderIcon(cloudFile));
        return convertView;
    }
}
