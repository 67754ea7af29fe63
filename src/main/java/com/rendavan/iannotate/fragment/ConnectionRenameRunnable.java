/*
 * Puts the connection row at position into rename mode. It stores the option's label as
 * pendingCloudName and flags a refresh. It then uses the row's RenameController to swap the action
 * view for the edit views, fill and focus the text field, and show the keyboard.
 */
package com.rendavan.iannotate.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;

final class ConnectionRenameRunnable implements Runnable {
	final CloudConnectionsFragment host;
	final int position;

	ConnectionRenameRunnable(CloudConnectionsFragment host, int position) {
		this.host = host;
		this.position = position;
	}

	@Override
	public void run() {
		StorageOption option = host.adapter.getStorageOption(position);
		// The same String instance is kept because StorageOptionAdapter matches the renaming row
		// by reference, so an equal copy would redraw the row without its editor.
		host.pendingCloudName = option.label;
		host.shouldRefresh = true;

		View convertView = host.getItemView(position);
		ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
		RenameController controller = viewHolder.renameController;
		controller.fragment.shouldRefresh = true;
		controller.actionView.setVisibility(View.GONE);
		controller.editViews.setVisibility(View.VISIBLE);
		controller.renameText.setText(controller.fragment.pendingCloudName);
		controller.renameText.setSelectAllOnFocus(true);
		controller.renameText.setSelection(controller.renameText.getText().length());
		controller.renameText.requestFocus();
		FragmentActivity activity = controller.fragment.getBaseActivity();
		controller.renameText.getWindowToken();
		IAnnotateUtils.showKeyboard(activity);

	}
}
