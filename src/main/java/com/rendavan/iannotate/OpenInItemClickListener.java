package com.rendavan.iannotate;

import android.view.View;
import android.widget.AdapterView;

import com.rendavan.annotation.DocumentAnnotations;

/**
 * A tapped workspace receives the incoming document.
 */
final class OpenInItemClickListener implements AdapterView.OnItemClickListener {
	final OpenInActivity activity;

	OpenInItemClickListener(OpenInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OpenInActivity.importIntoSession(activity,
				(DocumentAnnotations) activity.workspaces.get(position));
	}
}
