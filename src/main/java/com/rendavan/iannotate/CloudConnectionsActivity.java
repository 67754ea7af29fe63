/*
 * Popup activity for picking a cloud file, either by browsing a storage already chosen in AppState
 * or by first choosing a connection. onCreate reads the StorageOption. When one exists, it sets
 * CloudManager's selectedIndex from the cloud type, and for Dropbox the preferences name from the
 * remote id, then opens a ConnectionFileBrowserFragment with the option as its CloudData argument;
 * otherwise it shows CloudConnectionsFragment2. A file reported through onCloudFileReady is
 * returned to the caller as the CloudFile extra with RESULT_OK. Back presses go to the file
 * browser first, and activity results go to the CloudAuthHelper first.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.CloudConnectionsFragment2;
import com.rendavan.iannotate.fragment.CloudFileListener;
import com.rendavan.iannotate.fragment.ConnectionFileBrowserFragment;
import com.rendavan.iannotate.fragment.NavigatorProvider;
import com.rendavan.iannotate.fragment.SearchMarker;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.StorageOption;

public class CloudConnectionsActivity extends PopupActivity implements
		View.OnClickListener, SearchMarker, CloudFileListener, NavigatorProvider,
		RefreshListener {

	/**
	 * Handles cloud sign-in results and is exposed to fragments through getNavigator; onCreate
	 * sets its listener field to this activity.
	 */
	private CloudAuthHelper popupHelper;

	/**
	 * Set only when onPrepareOptionsMenu finds the action view; until then onClick never matches
	 * it.
	 */
	private TextView closeButton;

	private static final String TAG = CloudConnectionsActivity.class
			.getSimpleName();

	@Override
	public final void onRefresh() {
		// Posting defers CloudConnectionsRunnable to a later turn of the current thread's looper
		// instead of running it inside the caller.
		new Handler().post(new CloudConnectionsRunnable(this));
	}

    @Override
    public final void onCloudFileReady(CloudFile cloudFile)
    {
        DebugLog.info();
        Intent data = new Intent();
		// The caller reads the picked file from the CloudFile extra.
		data.putExtra("CloudFile", cloudFile);
		setResult(RESULT_OK, data);
		finish();
    }
	
	@Override
	protected final String getPopupTitle()
	{
		return null;
	}
	
    public void dismissPopup(View view)
    {
        // Requires the container to hold a ConnectionFileBrowserFragment; with any other fragment
        // there, the cast throws ClassCastException.
        CallbackFragment cbFragment = (CallbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        ((ConnectionFileBrowserFragment)cbFragment).dismissPopup();
    }
	
	@Override
	protected final int getPopupColor()
	{
		return 0;
	}

	@Override
	public final CloudAuthHelper getNavigator() {
		return popupHelper;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!popupHelper.handleAuthResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		CallbackFragment cbFragment = (CallbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		// The file browser gets the first chance. When onBackPressed2 returns true it has handled
		// back itself; otherwise, or for any other fragment, the activity takes the default
		// action.
		if (!(cbFragment instanceof ConnectionFileBrowserFragment)
				|| !((ConnectionFileBrowserFragment) cbFragment)
						.onBackPressed2())
		{
			super.onBackPressed();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.act_tab_cloud);
		popupHelper = new CloudAuthHelper(this);
		popupHelper.listener = this;

		StorageOption storageOption = AppState.getInstance().getStorageOption(
				this);
		new StringBuilder("storageOption: ").append(storageOption);
		DebugLog.debug();
		if (storageOption != null) {
			new StringBuilder("storageOption.type: ")
					.append(storageOption.type);
			DebugLog.debug();

			DebugLog.debug();
			storageOption = AppState.getInstance().getStorageOption(this);
			// Dropbox sets index 0, Google Drive 2, OneDrive 4 and Box 5; any other type leaves
			// selectedIndex as it was.
			if (storageOption.cloudType == StorageOption.CloudType.DROPBOX) {
				// Only Dropbox also receives the option's remoteId as its preferences name.
				DropboxManager.getInstance(this).setPrefsName(
						storageOption.remoteId);
				CloudManager.getInstance(this).selectedIndex = 0;
			} else if (storageOption.cloudType == StorageOption.CloudType.GDRIVE) {
				CloudManager.getInstance(this).selectedIndex = 2;
			} else if (storageOption.cloudType == StorageOption.CloudType.BOX) {
				CloudManager.getInstance(this).selectedIndex = 5;
			} else if (storageOption.cloudType == StorageOption.CloudType.ONE_DRIVE) {
				CloudManager.getInstance(this).selectedIndex = 4;
			}
			ConnectionFileBrowserFragment fileBrowserFragment = new ConnectionFileBrowserFragment();
			Bundle args = new Bundle();
			args.putSerializable("CloudData", storageOption);

			fileBrowserFragment.setArguments(args);

			// The class implements SearchMarker, so this check always passes and the fragment's
			// itemPresenter is always this activity.
			if (this instanceof SearchMarker) {
				fileBrowserFragment.itemPresenter = this;
			}

			getSupportFragmentManager().beginTransaction()
			        .add(R.id.container, fileBrowserFragment)
			        .commitAllowingStateLoss();
		} else {
			// With no storage chosen, the connection list is shown so one can be picked.
			getSupportFragmentManager().beginTransaction()
			        .add(R.id.container, new CloudConnectionsFragment2())
			        .commitAllowingStateLoss();
		}

		getActionBar().setDisplayShowHomeEnabled(false);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cloud, menu);

		return true;
	}

	@Override
	public void onClick(View view) {
		// Only the close label set up in onPrepareOptionsMenu finishes the activity.
		if (view == closeButton)
			finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem doneMenuItem = menu.findItem(R.id.action_done);

		LinearLayout menuLayout = (LinearLayout) doneMenuItem.getActionView();
		// With no action view, closeButton stays unset and the close label is not wired.
		if (menuLayout != null) {
			closeButton = (TextView) menuLayout
					.findViewById(R.id.menu_title_text);
			closeButton.setText(getString(R.string.modal_actionbar_close));
			closeButton.setOnClickListener(this);
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
