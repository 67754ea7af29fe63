/*
 * Shows a long "Upload Completed " toast for each broadcast it receives. PdfActivity registers it
 * for the "upload response" action, and the stored activity is not read here.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class PdfActivity$CloudFileUploadReceiver extends BroadcastReceiver {

	final PdfActivity activity;

	public PdfActivity$CloudFileUploadReceiver(PdfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "Upload Completed ", Toast.LENGTH_LONG).show();
	}

}
