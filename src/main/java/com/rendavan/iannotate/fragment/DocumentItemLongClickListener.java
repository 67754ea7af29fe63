/*
 * Long-press handler for the document list. It records the pressed session, and its local id, as
 * the fragment's selection. It then shows a dialog that lists Delete and More actions. The
 * dialog's item clicks go to ContextMenuItemClickListener, and cancelling it goes to
 * DocumentMenuCancelListener, which clears the selected id again.
 */
package com.rendavan.iannotate.fragment;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;

final class DocumentItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final FileBrowserFragment fragment;
	
	DocumentItemLongClickListener(
			final FileBrowserFragment fileBrowserFragment) {
		this.fragment = fileBrowserFragment;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView listview, final View view, final int pos,
			final long id) {

		fragment.getApp()
				.trackEvent(
						"Document Action Modal",
						"long press document item",
						"Document Item Context Menu Open");
		// pos indexes fragment.sessions directly, so the rows shown must be in that list's order.
		// selectedSessionId lets the adapter mark this row's options icon as selected.
		fragment.selectedSession = (DocumentAnnotations) fragment.sessions
				.get(pos);
		fragment.selectedSessionId = fragment.selectedSession.document.localId;
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				this.fragment.getActivity(), R.style.MaterialDialog);
		builder.setTitle(this.fragment.getString(R.string.select_action));
		final LayoutInflater factory = this.fragment.getActivity().getLayoutInflater();
		final View dialogView = factory.inflate(
				R.layout.dialog_context_menu, null);
		final ListView listViewContextMenu = (ListView) dialogView
				.findViewById(R.id.context_menu_listview);
		builder.setView(dialogView);
		final DocumentMenuCancelListener documentMenuCancelListener=new DocumentMenuCancelListener(this);
		builder.setOnCancelListener(documentMenuCancelListener);
		
		final ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(
				this.fragment.getActivity(), android.R.layout.simple_list_item_1);
		// Order matters: ContextMenuItemClickListener treats position 0 as delete and position 1
		// as more actions.
		itemAdapter.add(this.fragment.getString(R.string.delete));
		itemAdapter.add(this.fragment.getString(R.string.more_actions));
		listViewContextMenu.setAdapter(itemAdapter);
		final AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(true);
		// Redraws the rows so that the newly selected session's options icon appears selected.
		this.fragment.sessionAdapter.notifyDataSetChanged();		
		// The item listener is attached after show() because it needs the dialog instance in order
		// to dismiss it.
		listViewContextMenu.setOnItemClickListener(
				new ContextMenuItemClickListener(
						this, dialog));
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
