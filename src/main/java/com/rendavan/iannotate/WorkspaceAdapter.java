/*
 * Backs a list view with OpenInActivity's workspace list, where each row is a simple_list_item_1
 * text view showing one DocumentAnnotations name.
 */
package com.rendavan.iannotate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendavan.annotation.DocumentAnnotations;

/**
 * Lists OpenInActivity's workspaces by name. The list is read from the activity on every call, so
 * a replaced list shows after notifyDataSetChanged.
 */
final class WorkspaceAdapter extends BaseAdapter {
	final OpenInActivity activity;

	WorkspaceAdapter(OpenInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the adapter can be attached before the workspaces are
		// loaded and asks for no item until then.
		return activity.workspaces == null ? 0 : activity.workspaces.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.workspaces.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Positions serve as ids, so an id does not follow a workspace when the list is replaced.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused as it is, and only its text is set again on each call.
			view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1))
				.setText(((DocumentAnnotations) getItem(position)).getName());
		return view;
	}
}
