/*
 * Shows a grid of device storage locations and opens a file browser on the one the user taps. When
 * its view is created, it warns with a dialog if external storage is neither mounted nor mounted
 * read-only, but it fills the grid from StorageOption.determineStorageOptions with localized
 * labels either way. A tap passes the chosen StorageOption as a serializable argument to a new
 * InternalFileBrowserFragment, which replaces the container and is added to the back stack.
 * onResume restyles and retitles the action bar each time the fragment comes back to the front.
 */
package com.rendavan.iannotate.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.Utils;

import java.util.List;

public class InternalConnectionsFragment extends BaseFragment implements
										AdapterView.OnItemClickListener {
	private static final String TAG = InternalConnectionsFragment.class
										.getSimpleName();

	private GridView fileSystemGrid;

	private FileSystemGridAdapter fileSystemGridAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		View rootView = null;

		rootView = inflater.inflate(R.layout.fr_internal_connections,
									container, false);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String state = Environment.getExternalStorageState();

		// The alert only informs; the grid is still loaded below whatever the storage state.
		if (!Environment.MEDIA_MOUNTED.equals(state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			showAlert();
		}

		fileSystemGrid = (GridView) view.findViewById(R.id.file_system_grid);
		fileSystemGrid.setOnItemClickListener(this);

		loadAllDrives();
		
		// Hides the up affordance in the action bar while this grid is shown.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	private void loadAllDrives() {
		// The two localized strings are the labels for internal and external storage passed to
		// determineStorageOptions.
		fileSystemGridAdapter = new FileSystemGridAdapter(
				getActivity(),
				StorageOption
						.determineStorageOptions(
								getString(R.string.internal_storage),
								getString(R.string.external_storage)));
		fileSystemGrid.setAdapter(fileSystemGridAdapter);
	}

	private void showAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setTitle(R.string.alert_no_media_warning);
		alertDialogBuilder.setMessage(R.string.alert_no_media_hint);

		AlertDialog alert = alertDialogBuilder.create();

		// The handler is empty because an AlertDialog closes on a button press by default.
		alert.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.dismiss),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}// end of onClick()

				}// end of OnClickListener()
		);

		alert.show();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {
			// The browser gets the chosen option, which tells it where to start.
			StorageOption storageOption = fileSystemGridAdapter.getItem(position);
			AppLog.d(TAG, "StorageOption.type: "+storageOption.type);
			InternalFileBrowserFragment fileBrowserFragment = new InternalFileBrowserFragment();
			Bundle arguments = new Bundle();
			arguments.putSerializable("StorageOption", storageOption);
			fileBrowserFragment.setArguments(arguments);
			// Replacing R.id.container and adding the transaction to the back stack lets Back
			// return to this grid.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fileBrowserFragment).addToBackStack("").commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.cloud_action_bar_bg));
		actionBar.setTitle(Utils.getActionBarTitle(getActivity(), getString(R.string.get_file_from_device)));
		// Rebuilds the options menu so that it matches this screen.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * ArrayAdapter puts each option's toString() text into the file_system_name view of the
	 * file_system layout.
	 */
	class FileSystemGridAdapter extends ArrayAdapter<StorageOption> {
		public FileSystemGridAdapter(Context context, List<StorageOption> objects) {
			super(context, R.layout.file_system, R.id.file_system_name, objects);
		}
	}
	
}
