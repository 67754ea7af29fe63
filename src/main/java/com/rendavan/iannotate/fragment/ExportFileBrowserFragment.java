/*
 * Cloud file browser used to pick an export destination folder. It reads the export type from its
 * arguments, and taps on files do nothing, so the user can only browse into folders. When the
 * choose-destination button is pressed, it takes the last entry of the model's cloud folder list
 * as the target. It then hands that entry, the root storage option and the export type to the
 * hosting activity.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.View;

import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.OnExportToCloudListener;
import com.rendavan.iannotate.util.AppLog;

import java.util.ArrayList;

public class ExportFileBrowserFragment extends CloudFileBrowserFragment {

	private static final String TAG = ExportFileBrowserFragment.class
			.getSimpleName();
	int exportType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppLog.d(TAG, "onCreate: " + isExport);

		// Set before super.onCreate so the superclass sees export mode during its own setup.
		isExport = true;

		Bundle extras = getArguments();
		if (extras != null) {
			// Defaults to 0 if the argument was not supplied.
			exportType = extras.getInt("export type");
			AppLog.i(TAG, "##Export type " + exportType);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void OnFileCheckedChange(IAnnotateFile file, boolean isChecked) {
		// Checking a file has no effect when choosing a destination.
		AppLog.d(TAG, "OnFileCheckedChange");
	}

	@Override
	public void OnFileLayoutSelected(int position) {
		AppLog.d(TAG, "OnFileLayoutSelected");

		IAnnotateFile file = (IAnnotateFile) adapter.getItem(position);
		AppLog.e(TAG, "isFolder: " + file.isFolder());

		// Only folders can be browsed into when choosing an export destination
		if (file.isFolder()) {
			super.OnFileLayoutSelected(position);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == chooseDestinationBtn) {
			CloudFile cloudfile = null;
			ArrayList<CloudFile> cloudFolderList = Model.getInstance()
					.getCloudFolderList(getActivity());
			if (null != cloudFolderList) {
				if (cloudFolderList.size() > 0) {
					// The last folder in the list is used as the destination; cloudfile stays null
					// when the list is null or empty.
					cloudfile = cloudFolderList.get(cloudFolderList.size() - 1);
				}
			}
			// The host activity must implement OnExportToCloudListener, or this cast throws
			// ClassCastException.
			OnExportToCloudListener listener = (OnExportToCloudListener) getActivity();
			listener.onDestinationSelected(rootStorageOption, cloudfile,
					exportType);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public boolean onBackPressed() {
		AppLog.e(TAG, "onBackPressed");
		return super.onBackPressed();
	}

	public int getExportType() {
		return exportType;
	}

}
