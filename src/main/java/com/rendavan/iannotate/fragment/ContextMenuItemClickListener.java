/*
 * Handles a choice in the context menu built by DocumentItemLongClickListener. It always closes
 * the menu dialog first. Row 0 asks for confirmation to delete the selected session, and row 1
 * opens the session actions. Any other position only closes the menu.
 */
package com.rendavan.iannotate.fragment;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.AppState;

final class ContextMenuItemClickListener implements AdapterView.OnItemClickListener {

	final DocumentItemLongClickListener parent;
	final AlertDialog dialog;
	ContextMenuItemClickListener(
			final DocumentItemLongClickListener documentItemLongClickListener, final AlertDialog dialog) {
		this.parent = documentItemLongClickListener;
		this.dialog=dialog;
	}

	@Override
	public final void onItemClick(final AdapterView parent1, final View view,
			final int position1, final long id) {
		dialog.dismiss();
		if (position1 == 0)
			// delete session option selected
		{
			// The session name is wrapped in bold tags and put into the localized delete prompt.
			// selectedSession must already have been set by the long-press handler that built this
			// menu.
			final String strDeleteSession = String.format(
					this.parent.fragment
							.getString(R.string.alert_session_delete),
					"<b>" + this.parent.fragment.selectedSession.getName() + "</b>");
			AlertDialogFragment.showTypedAlert(
					this.parent.fragment.getFragmentManager(),
					"dlg_session_delete",
					this.parent.fragment.getString(R.string.delete), strDeleteSession,
					7);

		} else if (position1 == 1)
		// More option selected
		{
			final AppState appState = AppState.getInstance();
			// AppState's shared selectionActive flag stops the actions view from opening twice.
			// This class only sets the flag to true and never clears it.
			if (!appState.selectionActive) {
				appState.selectionActive = true;
				this.parent.fragment
						.getApp()
						.trackEvent("Document Action Modal",
								"select More Actions",
								"Document Action Modal Open");
				this.parent.fragment.showSessionActions(this.parent.fragment.selectedSession);

			}
		}
	}
}
