/*
 * Lists StorageOption connections for CloudConnectionsFragment, one row per option with an icon, a
 * label, a delete icon for cloud entries and a rename icon. Each row view keeps a ViewHolder2 tag
 * holding its click listeners and RenameController, built once when the view is inflated. Every
 * bind re-tags the icons with the row position so the listeners act on the right option. A row
 * whose label is the host's pendingCloudName is drawn in edit mode with the name selected.
 */
package com.rendavan.iannotate.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.ItemClickListener;
import com.rendavan.iannotate.util.StorageOption;

import java.util.ArrayList;

final class StorageOptionAdapter extends BaseAdapter {
	final CloudConnectionsFragment host;
	private Context context;
	/**
	 * Kept by reference, not copied, and read through a cast to StorageOption, so it must hold
	 * only StorageOption objects.
	 */
	private ArrayList options;
	/**
	 * May be null; RenameClickListener2 checks it before use.
	 */
	ItemClickListener model;

	public StorageOptionAdapter(CloudConnectionsFragment connectionsFragment,
			Context context, ArrayList<StorageOption> options) {
		super();
		this.host = connectionsFragment;
		this.context = context;
		this.options = options;

	}

	public StorageOption getStorageOption(int position) {
		return (StorageOption) options.get(position);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return getStorageOption(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		View view = null;
		ViewHolder2 viewHolder;

		// Listeners and the rename controller are created only for newly inflated views; recycled
		// views keep theirs and receive only new data and tags.
		if (null == oldView) {
			viewHolder = new ViewHolder2(this);
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.gi_connection, parent, false);

			viewHolder.iconView = (ImageView) view
					.findViewById(R.id.connection_icon);
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.connection_name);
			viewHolder.checkView = (ImageView) view
					.findViewById(R.id.rename_icon);
			viewHolder.checkView.setOnClickListener(new RenameClickListener2(
					this));
			viewHolder.deleteView = (ImageView) view
					.findViewById(R.id.connection_delete_icon);
			viewHolder.deleteView.setOnClickListener(new TagClickListener(this));
			View editViews = view.findViewById(R.id.rename_view);
			viewHolder.editViews = new EditActionViews(host, editViews,
					editViews);
			viewHolder.renameController = new RenameController(host,
					viewHolder.editViews, viewHolder.titleView,
					viewHolder.checkView);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder2) oldView.getTag();
			view = oldView;
		}

		StorageOption connection = getStorageOption(position);
		viewHolder.iconView.setImageResource(connection.icon_id);
		viewHolder.titleView.setText(connection.label);
		if (connection.type == StorageOption.Type.CLOUD) {
			viewHolder.deleteView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteView.setVisibility(View.GONE);
		}
		viewHolder.deleteView.setTag(position);
		viewHolder.checkView.setTag(position);

		viewHolder.editViews.tag = position;
		// Reference comparison: only the exact String stored by ConnectionRenameRunnable matches,
		// not an equal copy.
		if (connection.label == host.pendingCloudName) {
			viewHolder.titleView.setVisibility(View.GONE);
			viewHolder.editViews.setVisibility(View.VISIBLE);
			EditText name = (EditText) viewHolder.editViews
					.findView(R.id.rename_text);
			name.setText(connection.label);
			name.setSelectAllOnFocus(true);
			name.setSelection(name.getText().length());
		} else {
			viewHolder.editViews.setVisibility(View.GONE);
			viewHolder.titleView.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
