/*
 * Handles two broadcasts for the file browser. ADD_SESSION shows an import-success notification
 * naming the imported document. HIDE_BUTTON hides the back button and marks a result handler as
 * present, which lets FileBrowserFinishReceiver finish the browser.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

final class ImportResultReceiver extends BroadcastReceiver {

	final FileBrowserActivity activity;

	ImportResultReceiver(final FileBrowserActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		DebugLog.b();
		if ("com.rendavan.android.iannotate.action.ADD_SESSION".equals(action)) {
			final Object importType = intent
					.getSerializableExtra("ImportType");
			final IADoc doc = intent.getParcelableExtra("Document");
			// The notification appears only when the ImportType extra is a Constants.ImportType;
			// in that case the Document extra must be present, since its name is formatted into
			// the message.
			if (importType != null && importType instanceof Constants.ImportType) {
				// Any popup already showing is dismissed first, and the new one is kept on the
				// activity so a later import can dismiss it.
				activity.dismissPopupWindow();
				new StringBuilder("Import Type: ").append(importType);
				DebugLog.e();
				activity.popupWindow = IAnnotateUtils.showInAppNotification(
						activity,
						String.format(
								activity.getString(R.string.toast_import_success),
								doc.name()), activity.rootView, 5000L, true);
			}
		} else if ("com.rendavan.android.iannotate.action.HIDE_BUTTON".equals(action)) {
			// The back button is hidden, and stays hidden through recreation.
			activity.backButton.setVisibility(View.GONE);
			activity.resultHandlerPresent = true;
		}
	}

}
