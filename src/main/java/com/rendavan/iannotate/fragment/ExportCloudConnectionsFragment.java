/*
 * Export variant of the cloud connections screen: it marks the screen as an export and passes the
 * integer export type from its arguments on to the file browser for the chosen storage option.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;

import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.StorageOption;

public class ExportCloudConnectionsFragment extends CloudConnectionsFragment {
	private static final String TAG = ExportCloudConnectionsFragment.class.getSimpleName();

	int exportType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already true while the superclass's onCreate
		// runs.
		isExport = true;
		
		super.onCreate(savedInstanceState);
		
		Bundle extras = getArguments();
	    if (extras != null) {
	    	// Stays 0 when the key is missing, because getInt defaults to 0.
	    	exportType = extras.getInt("export type");
	    }
	}

	@Override
	protected Bundle getFileBrowserArguments(StorageOption option) {
		AppLog.d(TAG, "getFileBrowserArguments, " + exportType);
		Bundle bundle = new Bundle();
		bundle.putSerializable("CloudData", option);
		// Passed on under the same key that ExportFileBrowserFragment reads in its own onCreate.
		bundle.putInt("export type", exportType);
		return bundle;
	}

}
