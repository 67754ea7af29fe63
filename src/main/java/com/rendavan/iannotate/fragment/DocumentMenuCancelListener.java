/*
 * Cancel handler for the document context menu. Setting selectedSessionId to -1, which matches no
 * session, and refreshing the adapter removes the selected mark from the row's options icon.
 */
package com.rendavan.iannotate.fragment;

import android.content.DialogInterface;

final class DocumentMenuCancelListener implements DialogInterface.OnCancelListener {

	final DocumentItemLongClickListener parent;
	DocumentMenuCancelListener(
			final DocumentItemLongClickListener documentItemLongClickListener) {
		this.parent = documentItemLongClickListener;
	}

	@Override
	public final void onCancel(final DialogInterface arg0) {
		parent.fragment.selectedSessionId=-1;
		parent.fragment.sessionAdapter.notifyDataSetChanged();	
	}
}
