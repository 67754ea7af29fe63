/*
 * Shows the user's storage options as a grid: the device entries from a string array, followed by
 * cloud accounts ("remotes") read from the stored "remote_connections" list, sorted before
 * display. Tapping the device entry asks for the storage permission and then opens
 * InternalConnectionsActivity. Tapping a cloud entry seeds the stored folder path for that remote
 * and opens CloudFileBrowserActivity. Add, rename and delete requests go to the server, and the
 * replies arrive in onResponse by tag; those handlers patch storageOptions, the stored remote list
 * and the Dropbox settings together, so each change stays the same in all three. Fields such as
 * remoteName or selectedRemoteId carry the request's context from the click to the later reply.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.CloudFileBrowserActivity;
import com.rendavan.iannotate.InternalConnectionsActivity;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.GetRemotesRequest;
import com.rendavan.iannotate.dto.RemoteResponse;
import com.rendavan.iannotate.dto.RemotesResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.FileCloseEvent;
import com.rendavan.iannotate.eventbus.FileEvent;
import com.rendavan.iannotate.eventbus.FileOpenEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudRootDirectory;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.ItemClickListener;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.parser.RemoteListHandler;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.StorageOption.CloudType;
import com.rendavan.iannotate.view.ColorWindow;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;
import com.dorvidex.android.library.whistle.transport.HTTPTransport.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Displays tab style grid of supported cloud services. Allows user to view
 * available connections and add new services.
 */
public class CloudConnectionsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener {

	private static final String TAG = CloudConnectionsFragment.class.getSimpleName();

	private static final String appDirectory = Environment.getExternalStorageDirectory().getPath() + "/iAnnotate";
	private static final String cameraImagePath = appDirectory + "/image_camera.jpg";

	/**
	 * Extensions are kept in upper case, so any comparison against them must upper-case the file's
	 * extension first.
	 */
	private static final List imageExtensions = Arrays.asList("JPG", "JPEG", "JPE", "JFIF", "PNG", "TIF", "TIFF", "GIF", "BMP", "DIB");
	/**
	 * Acts as a gate for commitRename: while this is null, a typed name is never validated or
	 * sent.
	 */
	String pendingCloudName;
	/**
	 * remoteId and remoteName are set by commitRename before the update request is sent; the
	 * Update_Remote reply later finds the cells and Dropbox settings to change by the old name
	 * kept here.
	 */
	String remoteId;
	String remoteName;
	private DocumentAnnotations session;

	private String convertedImagePath;
	private StorageOption pendingOption;
	GridView connectionsGridView;
	private String selectedRemoteId;
	StorageOptionAdapter adapter;
	/**
	 * Replaced by a new window on every tap of the add-cloud text; onConfigurationChanged
	 * dismisses it because its position was worked out for the old screen size.
	 */
	ColorWindow connectionPopup; // popup window to choose remote account
	private ColorWindow settingsPopup; // popup window for account rename/delete
	private ProgressDialog progressDialog;
	/**
	 * Elapsed-realtime stamp of the last accepted grid tap, used by onItemClick to drop repeated
	 * taps within 1000 ms.
	 */
	private long lastClickTime;
	/* store popup coordinates */
	private int popupTop, popupLeft;
	/* dialog dimensions passed in the arguments */
	private int dialogHeight, dialogWidth;
	/**
	 * Only the cached display size is worked out in onCreate, so a screen change has to refresh
	 * these through computePopupPosition.
	 */
	boolean shouldRefresh;
	TextView addCloudTextView;
	/**
	 * Index of the cell whose settings popup was opened last; onPositiveClick reads it to work out
	 * which remote the delete dialog confirmed.
	 */
	private int popupPosition;
	/**
	 * selectedRemoteName and selectedRemoteId are filled by onPositiveClick and read when the
	 * Delete_Remote reply arrives, so they must not change while a delete is in flight.
	 */
	private String selectedRemoteName;

	/**
	 * Backing list shared with the adapter: handlers that change it in place only call
	 * notifyDataSetChanged, while full reloads build a new adapter through setupAdapter.
	 */
	private ArrayList storageOptions = new ArrayList();
	/**
	 * isIdle is false only while a device import started by importFromDevice awaits its result;
	 * onActivityResult and onItemClick set both flags back.
	 */
	private boolean isIdle = true;
	private boolean isAwaitingInternalResult = false;
	/**
	 * Position of the cell whose name is being edited, or -1 when no cell is in rename mode;
	 * onItemSelected only starts an edit while it is -1.
	 */
	int selectedPosition = -1;

	private void setupAdapter() {

		// A fresh adapter is bound each time the list is rebuilt as a whole, and it is given this
		// fragment as its model so cells can send item events back here.
		adapter = new StorageOptionAdapter(this, getActivity(), storageOptions);
		adapter.model = this;
		connectionsGridView.setAdapter(adapter);

	}

	/**
	 * Closes the rename editor of the selected cell, if any.
	 */
	final void dismissSettingsPopup() {

		// When selectedPosition is -1 there is nothing to cancel. The position is not reset here,
		// so callers that end editing for good also reset it, as onConfigurationChanged does.
		if (selectedPosition != -1) {
			// Goes through getItemView, so a cell that has scrolled off screen gets a freshly
			// built view and the cancel acts on that view rather than on the one the user sees.
			final View curView = getItemView(selectedPosition);
			final ViewHolder2 holder = (ViewHolder2) curView.getTag();
			holder.renameController.cancelRename();
		}

	}

	/**
	 * Pre-computes the coordinates of the popup view for consistency across all
	 * views.
	 */
	private void computePopupPosition() {

		final Display display = getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		final int height = display.getHeight();
		@SuppressWarnings("deprecation")
		final int width = display.getWidth();

		// Centers a dialog-sized box on the display, e.g. a 1200x800 display with an 800x600
		// dialog gives top 100 and left 200. The dimensions are only read from arguments on
		// tablets and stay 0 otherwise, but the result is only applied to popups on tablets.
		popupTop = (height - dialogHeight) / 2;
		popupLeft = (width - dialogWidth) / 2;

	}

	/**
	 * Requests the remotes of the signed in user from the server.
	 */
	static void fetchRemotes(CloudConnectionsFragment fragment) {

		GetRemotesRequest request = new GetRemotesRequest();
		new StringBuilder("Activity: ").append(fragment.getActivity());
		DebugLog.debug();
		// The activity check comes before the user lookup is acted on, so nothing is sent once the
		// host is finishing or detached.
		if (fragment.getActivity() != null) {
			new StringBuilder("Activity.isFinishing: ").append(fragment.getActivity().isFinishing());
			DebugLog.debug();
		}
		User user = IAnnotateUtils.getCurrentUser(fragment.getActivity());
		new StringBuilder("User: ").append(user);
		DebugLog.debug();
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			request.email = user.getEmail();
			request.token = user.getAuthToken();
			RemoteListHandler parser = new RemoteListHandler();
			HTTPTransport transport = new HTTPTransport(Constants.remotesUrl, HttpMethod.GET, request.getHeaders());
			// The navigation controller runs the request and shows the given progress text; the
			// reply is handed back to this fragment through its callback methods rather than
			// returned.
			fragment.getNavigationController().executeRequest(request, parser, transport, true, fragment.getString(R.string.progress_fetch_remote));
		}

	}

	/**
	 * Asks the host activity to connect the cloud with the given index.
	 */
	static void connectCloud(CloudConnectionsFragment fragment, int cloudIndex) {

		((ActivityHost) fragment.getActivity()).getHostActivity().startAuthActivity(cloudIndex);

	}

	/**
	 * Launches the device document browser
	 */
	private void importFromDevice(StorageOption option) {

		// Only the entry whose label matches the localized "my device" string starts an import, so
		// other internal entries do nothing here.
		if (option.label.equals(getString(R.string.my_device))) {
			getApp().trackEvent("Document Import", "click", IAnnotateUtils.getLocalizedString(getActivity(), R.string.my_device));

			// The flags are set before the launch so that events arriving while the import screen
			// is open see the fragment as busy; request code 3 routes the result to its own case
			// in onActivityResult.
			isAwaitingInternalResult = true;
			isIdle = false;
			final Intent i = new Intent(getActivity(), InternalConnectionsActivity.class);
			Bundle b = new Bundle();
			b.putInt("SessionId", session.document.localId);
			i.putExtras(b);
			startActivityForResult(i, 3);

		}

	}

	/**
	 * Keeps the first storage option and appends one option for each of the
	 * given remotes
	 */
	private void loadCloudRemotes(ArrayList remotes) {

		// reset storage options
		if (storageOptions != null && !storageOptions.isEmpty())
			storageOptions.subList(1, storageOptions.size()).clear();

		// A null list, such as when no remotes have been stored yet, is treated as empty, leaving
		// just the first entry.
		ArrayList updatedRemotes;
		if (remotes == null)
			updatedRemotes = new ArrayList();
		else
			updatedRemotes = remotes;

		for (int idx = 0; idx < updatedRemotes.size(); idx++) {

			StorageOption storageOption = new StorageOption();
			storageOption.label = ((Remote) updatedRemotes.get(idx)).getName();
			storageOption.type = StorageOption.Type.CLOUD;
			storageOption.path = storageOption.label;
			storageOption.remoteId = ((Remote) updatedRemotes.get(idx)).getRemoteId();
			// The service strings "dropbox", "gdrive", "skydrive" and "box" choose the icon and
			// cloud type. Any other string leaves both at their defaults, and onItemClick then
			// finds no matching type and returns without opening anything.
			if (((Remote) updatedRemotes.get(idx)).getServiceType().equals("dropbox")) {
				storageOption.icon_id = R.drawable.ic_dropbox_tab;
				storageOption.cloudType = CloudType.DROPBOX;

			} else if (((Remote) updatedRemotes.get(idx)).getServiceType().equals("gdrive")) {
				storageOption.icon_id = R.drawable.ic_drive_tab;
				storageOption.cloudType = CloudType.GDRIVE;

			} else if (((Remote) updatedRemotes.get(idx)).getServiceType().equals("skydrive")) {
				storageOption.icon_id = R.drawable.ic_one_drive_tab;
				storageOption.cloudType = CloudType.ONE_DRIVE;

			} else if (((Remote) updatedRemotes.get(idx)).getServiceType().equals("box")) {
				storageOption.icon_id = R.drawable.ic_box_tab;
				storageOption.cloudType = CloudType.BOX;

			}

			storageOptions.add(storageOption);

		}

	}

	/**
	 * Sorts specified list using StorageOptionComparator2
	 */
	private static void sortStorageOptions(List options) {

		// Every path that adds, removes or renames options calls this before refreshing the
		// adapter, so the grid order always follows the comparator.
		Collections.sort(options, new StorageOptionComparator2());

	}

	/**
	 * Maps the index of a tab in the add cloud popup to the matching cloud
	 * index, or -1 if there is none.
	 */
	static int toCloudIndex(int tabIndex) {

		int cloudIndex;
		// Tab order in the add-cloud popup is Dropbox, Drive, Box, OneDrive. The results 0, 2, 5
		// and 4 are the same indexes that onItemClick stores in CloudManager.selectedIndex for
		// those services, e.g. tab 2 maps to 5, the Box index.
		switch (tabIndex) {
			case 0 :
				cloudIndex = 0;
				break;
			case 1 :
				cloudIndex = 2;
				break;
			case 2 :
				cloudIndex = 5;
				break;
			case 3 :
				cloudIndex = 4;
				break;
			default :
				cloudIndex = -1;
				break;
		}
		return cloudIndex;

	}

	/**
	 * Validates the name typed into the selected cell and renames the remote
	 * if the name is new, valid and not used yet.
	 */
	static void commitRename(CloudConnectionsFragment fragment) {

		// Requires selectedPosition to point at a real cell; with -1 the lookup fails before any
		// check runs.
		ViewHolder2 holder = (ViewHolder2) fragment.getItemView(fragment.selectedPosition).getTag();
		if (fragment.pendingCloudName != null) {
			String newName = holder.renameController.renameText.getText().toString().trim();
			StorageOption option = fragment.adapter.getStorageOption(fragment.selectedPosition);
			// Saving the name unchanged just closes the editor without a request.
			if (newName.equals(option.label)) {
				holder.renameController.cancelRename();
			} else if (!newName.isEmpty()) {
				// Scans all 9 characters of the forbidden set (backslash, slash, colon, star,
				// question mark, quote, angle brackets, bar). For example "Work/Docs" is stopped
				// at the slash, and the toast lists the whole set.
				for (int i = 0; i < 9; i++) {
					if (newName.contains("" + "\\/:*?\"<>|".charAt(i))) {
						IAnnotateUtils.showToast(String.format(fragment.getString(R.string.toast_invalid_cloud_name), "\\/:*?\"<>|"), fragment.getActivity());
						return;
					}
				}
				// The editor is closed before the duplicate check, so a clash ends editing and the
				// typed name is lost, whereas an invalid character above leaves the editor open
				// for correction.
				holder.renameController.cancelRename();
				// Names are compared exactly, including case, against the stored remote list, and
				// this code assumes that list exists.
				Iterator iterator = ((ArrayList) IAnnotateUtils.loadObject(fragment.getActivity(), "remote_connections")).iterator();
				while (iterator.hasNext()) {
					if (((Remote) iterator.next()).getName().equals(newName)) {
						IAnnotateUtils.showToast(fragment.getString(R.string.toast_name_already_exist), fragment.getActivity());
						return;
					}
				}
				// Records the old label and its id before the request, because the Update_Remote
				// reply uses them to find the cells, export option and Dropbox settings to update.
				fragment.remoteName = option.label;
				fragment.remoteId = CloudManager.getInstance(fragment.getActivity()).getRemoteIdByName(fragment.remoteName);
				CloudManager.updateRemoteFile(fragment.getActivity(), fragment.remoteId, newName);
			} else {
				IAnnotateUtils.showToast(fragment.getString(R.string.toast_cloud_name_empty), fragment.getActivity());
			}
		}

	}

	/**
	 * Clears the edit selection and also returns -1, so a caller can assign or compare the result
	 * in one expression.
	 */
	static int resetSelectedPosition(CloudConnectionsFragment fragment) {

		fragment.selectedPosition = -1;
		return -1;

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fr_add_file, container, false);

	}

	@Override
	public final void onActivityResult(int req, int res, final Intent data) {

		new StringBuilder("onActivityResult(): requestCode = ").append(req).append(", resultCode = ").append(res).append(", data = ").append(data);
		DebugLog.verbose();
		switch (req) {
			case 1 :
				// Request 1 is the cloud browser. Unless it returns OK with keep_parent_activity
				// set, the host activity is closed as well, e.g. backing out of the browser with
				// RESULT_CANCELED finishes this screen too.
				if (res == Activity.RESULT_OK && data != null && data.getBooleanExtra("keep_parent_activity", false) == true) {
					// nothing to do here...
				} else
					getActivity().finish();
				break;
			case 3 :
				// Request 3 is the device import. Its flags are reset before the same
				// keep-or-finish rule is applied.
				isAwaitingInternalResult = false;
				isIdle = true;
				if (res == Activity.RESULT_OK && data != null && data.getBooleanExtra("keep_parent_activity", false) == true) {
					// nothing to do here...
				} else
					getActivity().finish();
				break;
			default :
				super.onActivityResult(req, res, data);
		}

	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Code 200 matches the request made in onItemClick, and pendingOption holds the device
		// entry that was tapped. Any outcome other than a single granted result shows the denial
		// toast.
		if (requestCode == 200) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				importFromDevice(pendingOption);
			else
				Toast.makeText(getActivity(), getString(R.string.external_storage_permission_denied), Toast.LENGTH_LONG).show();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!getActivity().isFinishing()) {

			final Bundle args = getArguments();
			// Dialog size arguments are read only on tablets; on phones the size stays 0 and
			// popups use the window's own placement.
			if (args != null && IAnnotateUtils.isTablet(getActivity())) {

				dialogHeight = args.getInt("DialogHeight");
				dialogWidth = args.getInt("DialogWidth");

			}

			// This reads SessionId without checking args for null, so the fragment must be created
			// with arguments.
			session = getApp().getSession(args.getInt("SessionId"));
			// pre-computed position of dialog
			computePopupPosition();

			// The delayed work is posted only on a first start; after a state restore it is
			// skipped.
			if (savedInstanceState == null)
				new Handler().postDelayed(new DeferredRunnable(this), 700);

		}

	}

	@Override
	public final void onItemClick3(final View v, int position) {

		// Any rename in progress is cancelled before the settings popup opens, so only one cell is
		// ever in an edit or settings state.
		dismissSettingsPopup();

		popupPosition = position;

		// initialize settings popup window
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_cloud_settings, null);

		View renameText = layout.findViewById(R.id.rename_text);
		View deleteText = layout.findViewById(R.id.delete_text);

		// Both actions carry the cell position as their tag; onClick reads it back for rename,
		// while delete goes through popupPosition.
		renameText.setTag(position);
		deleteText.setTag(position);

		renameText.setOnClickListener(this);
		deleteText.setOnClickListener(this);

		settingsPopup = new ColorWindow(getActivity(), layout);
		settingsPopup.focusable = true;

		// On tablets the popup is pinned to the position computed in computePopupPosition instead
		// of being placed next to the tapped cell.
		if (IAnnotateUtils.isTablet(getActivity())) {

			settingsPopup.useFixedPosition = true;
			settingsPopup.fixedTop = popupTop;
			settingsPopup.fixedLeft = popupLeft;

		}

		settingsPopup.show(v); // show popup window

	}

	@Override
	public final void onViewCreated(View v, Bundle savedInstanceState) {

		super.onViewCreated(v, savedInstanceState);

		if (!getActivity().isFinishing()) {

			connectionsGridView = (GridView) v.findViewById(R.id.cloud_connections_gridView);
			// The grid gets its own touch listener; scrolling behavior may therefore differ from a
			// plain GridView.
			connectionsGridView.setOnTouchListener(new ScrollLockTouchListener(this));

			connectionsGridView.setOnItemClickListener(this);

			/* add cloud tab */
			addCloudTextView = (TextView) v.findViewById(R.id.add_cloud_textView);
			addCloudTextView.setOnClickListener(this);

			/* init progress dialog */
			progressDialog = new ProgressDialog(getActivity());

		}

	}

	@Override
	public final void onResponse(com.dorvidex.android.library.whistle.model.Response response) {

		DebugLog.debug();

		// Replies are told apart by the tag from getCallbackKeys. Any unknown tag goes to the
		// parent class.
		if ("Create_Remote".equals(response.getName())) {

			DebugLog.debug();
			final RemoteResponse remoteResponse = (RemoteResponse) response;
			if (remoteResponse.isLoaded()) {

				Remote remote = remoteResponse.remote;
				if (remote != null) {

					/* update local store of remotes */
					ArrayList remotes = (ArrayList) IAnnotateUtils.loadObject(getActivity(), "remote_connections");
					// Both branches end by appending the new remote; the null case first creates
					// the list, e.g. for the first remote ever added.
					if (remotes == null) {
						remotes = new ArrayList();
						remotes.add(remote);
					} else
						remotes.add(remote);

					// The stored list is written before the grid changes, so the duplicate-name
					// check in commitRename already sees the new name.
					IAnnotateUtils.storeObject(getActivity(), "remote_connections", remotes);

					IAnnotateUtils.showToast(getString(R.string.toast_remote_register), getActivity());

					// This check is always true here because the outer block already tested remote
					// for null.
					if (remote != null) {

						StorageOption storageOption = new StorageOption();
						storageOption.label = remote.getName();
						storageOption.type = StorageOption.Type.CLOUD;
						storageOption.path = storageOption.label;
						storageOption.remoteId = remote.getRemoteId();
						String service = remote.getServiceType();
						// A service string outside the four cases leaves the new cell with no icon
						// and no cloud type.
						switch (service) {
							case "dropbox" :
								storageOption.cloudType = CloudType.DROPBOX;
								storageOption.icon_id = R.drawable.ic_dropbox_tab;
								break;
							case "gdrive" :
								storageOption.cloudType = CloudType.GDRIVE;
								storageOption.icon_id = R.drawable.ic_drive_tab;
								break;
							case "skydrive" :
								storageOption.cloudType = CloudType.ONE_DRIVE;
								storageOption.icon_id = R.drawable.ic_one_drive_tab;
								break;
							case "box" :
								storageOption.cloudType = CloudType.BOX;
								storageOption.icon_id = R.drawable.ic_box_tab;
								break;
						}

						storageOptions.add(storageOption);

					}
					sortStorageOptions(storageOptions);
					adapter.notifyDataSetChanged();

					// For Dropbox the settings name must be set to the remote id first, so that
					// the token and session that follow are saved under that account.
					if (remote.getServiceType().equals("dropbox")) {
						DropboxManager.getInstance(getActivity()).setPrefsName(remote.getRemoteId());
						DropboxManager.getInstance(getActivity()).saveAccessToken(getActivity(), "oauth2:", remote.getAccessToken());
						DropboxManager.getInstance(getActivity()).initSession(getActivity());
					}
				}

			}

		} else if ("Delete_Remote".equals(response.getName())) {

			BaseResponse baseResponse = (BaseResponse) response;
			if (baseResponse.isLoaded()) {
				IAnnotateUtils.showToastResource(R.string.toast_remote_delete_success, getActivity());
				// remove from view
				if (storageOptions != null && !storageOptions.isEmpty()) {

					// Cells are matched by label and the stored list by id, so both rely on remote
					// names being unique, which commitRename enforces when a remote is renamed.
					for (final Iterator i = storageOptions.iterator(); i.hasNext();) {

						StorageOption option = (StorageOption) i.next();

						if (option.label.equals(selectedRemoteName))
							i.remove();

					}
					// The service type is looked up by id before the stored list is rewritten;
					// after the rewrite the remote could no longer be found there.
					if (CloudManager.getInstance(getActivity()).getServiceTypeByRemoteId(selectedRemoteId).equals("dropbox")) {
						DropboxManager.getInstance(getActivity()).clearPreferences(getActivity(), selectedRemoteId);
					}

					// update preferences
					ArrayList remotes = (ArrayList) IAnnotateUtils.loadObject(getActivity(), "remote_connections");
					if (remotes != null && !remotes.isEmpty()) {
						for (final Iterator j = remotes.iterator(); j.hasNext();) {

							Remote r = (Remote) j.next();
							if (r.getRemoteId().equals(selectedRemoteId))
								j.remove();

						}
						IAnnotateUtils.storeObject(getActivity(), "remote_connections", remotes);

					}
					sortStorageOptions(storageOptions);
					adapter.notifyDataSetChanged();

				}

			} else {
				IAnnotateUtils.showToastResource(R.string.toast_error_remote_delete, getActivity());
			}

		} else if ("Get_Remotes".equals(response.getName())) {

			RemotesResponse remoteResponse = (RemotesResponse) response;
			if (remoteResponse.isLoaded()) {

				// A missing list from the server is treated as empty, so the merge still runs on
				// the local entries alone.
				ArrayList remotes = remoteResponse.remotes; // listing of user remotes
				if (remotes == null)
					remotes = new ArrayList();

				/* merge local db remotes with user account remotes */
				ArrayList merged = IAnnotateUtils.mergeRemoteConnections(getActivity(), remotes);
				// Each Dropbox remote in the merged list gets its token stored and its session
				// started under its own remote id before the grid is rebuilt.
				if (!merged.isEmpty()) {
					for (int i = 0; i < merged.size(); i++) {

						Remote remote = (Remote) merged.get(i);

						if (remote.getServiceType().equals("dropbox")) {
							DropboxManager.getInstance(getActivity()).setPrefsName(remote.getRemoteId());
							// save access token
							DropboxManager.getInstance(getActivity()).saveAccessToken(getActivity(), "oauth2:", remote.getAccessToken());
							DropboxManager.getInstance(getActivity()).initSession(getActivity());

						}
					}
				}
				// Rebuilds the cloud cells after index 0, sorts them, then binds a new adapter
				// because the list changed as a whole.
				loadCloudRemotes(merged);
				sortStorageOptions(storageOptions);
				setupAdapter();

			}

		} else if ("Update_Remote".equals(response.getName())) {

			// The rename editor is closed whatever the outcome, so a failed reply does not leave
			// the cell half-edited.
			dismissSettingsPopup();

			RemoteResponse remoteResponse = (RemoteResponse) response;
			if (remoteResponse.isLoaded()) {

				Remote updatedRemote = remoteResponse.remote;

				// update remote views
				if (updatedRemote != null && storageOptions != null && !storageOptions.isEmpty()) {

					for (final Iterator i = storageOptions.iterator(); i.hasNext();) {

						StorageOption option = (StorageOption) i.next();
						// Matches on the name from before the rename, which commitRename kept in
						// remoteName.
						if (option.label.equals(remoteName))
							option.label = updatedRemote.getName();
					}

				}

				// update preferences
				ArrayList remotes = (ArrayList) IAnnotateUtils.loadObject(getActivity(), "remote_connections");
				if (remotes != null && !remotes.isEmpty()) {
					for (final Iterator j = remotes.iterator(); j.hasNext();) {

						Remote remote = (Remote) j.next();
						// This uses updatedRemote without a null check, unlike the block above, so
						// a loaded reply is expected to carry the remote.
						if (remote.getRemoteId().equals(updatedRemote.getRemoteId()))
							remote.setName(updatedRemote.getName());

					}
					IAnnotateUtils.storeObject(getActivity(), "remote_connections", remotes);
				}

				// export tab

				StorageOption exportOption = AppState.getInstance().exportStorage; // selected export option

				// If the renamed remote is the chosen export target, its label is updated too, so
				// that the two stay the same.
				if (exportOption != null && exportOption.label.equals(remoteName)) {

					exportOption.label = updatedRemote.getName();
					AppState.getInstance().exportStorage = exportOption;

				}

				// remoteId still resolves because the remote's id does not change on rename;
				// Dropbox settings are then moved from the old name to the new name.
				if (CloudManager.getInstance(getActivity()).getServiceTypeByRemoteId(remoteId).equals("dropbox")) {
					DropboxManager.getInstance(getActivity()).migratePreferences(getActivity(), updatedRemote.getName(), remoteName);
				}

				sortStorageOptions(storageOptions);
				adapter.notifyDataSetChanged();

			}

		} else
			super.onResponse(response);

	}

	@Override
	public final void onPositiveClick(final String tag, final DialogInterface dialog) {

		super.onPositiveClick(tag, dialog);

		// Only the delete confirmation is handled here; the tag matches the one passed to
		// showDeleteAlert in onClick and listed by getDialogActionKeys.
		if (tag.equals("Dialog_Delete_Remote")) {

			// The remote to delete is resolved by looking up the name at popupPosition at confirm
			// time. If the list changed since the popup opened, a different cell could be picked.
			selectedRemoteName = adapter.getStorageOption(popupPosition).label;
			selectedRemoteId = CloudManager.getInstance(getActivity()).getRemoteIdByName(selectedRemoteName);
			CloudManager.deleteRemoteFile(getActivity(), selectedRemoteId);

		}

	}

	/**
	 * Dialog tags this fragment wants positive clicks for; onPositiveClick only acts on these.
	 */
	@Override
	public final String[] getDialogActionKeys() {

		return new String[]{"Dialog_Delete_Remote"};

	}

	public final View getItemView(int index) {

		final GridView view = connectionsGridView;
		final int first = view.getFirstVisiblePosition();
		// Visible children are reused, e.g. first visible 4 with 6 children means last 9, so index
		// 7 returns child 3. Any other index gets a new view from the adapter, which is not on
		// screen.
		final int last = first + view.getChildCount() - 1;
		if (index >= first && index <= last)
			return view.getChildAt(index - first);
		else
			return view.getAdapter().getView(index, null, view);

	}

	@Override
	public final void onError(com.dorvidex.android.library.whistle.model.FailureResponse failureResponse) {

		// Only a failed rename gets its own toast here; other failures go to the parent class.
		if ("Update_Remote".equals(failureResponse.getName())) {

			IAnnotateUtils.showToastResource(R.string.toast_cloud_rename_failed, getActivity());

			dismissSettingsPopup();

		} else
			super.onError(failureResponse);

	}

	@Override
	public final void onItemSelected(int position) {

		// Ignored while another cell is being edited; the position stays set until something
		// resets it.
		if (selectedPosition == -1) {
			selectedPosition = position;
			// create animation
			connectionsGridView.smoothScrollToPosition(position);
			// Posted so the rename starts after the grid has handled the scroll request and laid
			// out its cells.
			connectionsGridView.post(new ConnectionRenameRunnable(this, position));
		}

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (!getActivity().isFinishing()) {

			// Clearing first means that creating the activity again does not repeat the device
			// entries.
			storageOptions.clear();

			// The icon array is indexed by position in connection_names and holds one icon, so
			// each extra device name needs an icon added here.
			int icon_ids[] = new int[]{R.drawable.ic_sd_card};

			String[] connections = getResources().getStringArray(R.array.connection_names);
			for (int i = 0; i < connections.length; ++i) {
				StorageOption storageOption = new StorageOption();
				storageOption.icon_id = icon_ids[i];
				storageOption.label = connections[i];
				storageOption.type = StorageOption.Type.INTERNAL;
				storageOptions.add(storageOption);
			}

			// pull remotes from preferences
			loadCloudRemotes((ArrayList) IAnnotateUtils.loadObject(getActivity(), "remote_connections"));
			sortStorageOptions(storageOptions);
			setupAdapter();
		}

	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.rename_text : {

				// Rename is started through onItemSelected with the position from the view's tag,
				// after closing the popup so the cell can take focus.
				settingsPopup.dismiss();

				// open cell for editing
				onItemSelected((int) v.getTag());

			}
				break;
			case R.id.add_cloud_textView : {

				getApp().trackEvent("Cloud", "click", IAnnotateUtils.getLocalizedString(getActivity(), R.string.add_cloud));

				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popup_cloud_connection, null);
				connectionPopup = new ColorWindow(getActivity(), layout);

				ViewGroup tabLayout = (ViewGroup) layout.findViewById(R.id.scroller);
				// Each tab's tag is its child index, which toCloudIndex turns into a cloud index
				// when the tab is tapped.
				for (int i = 0; i < tabLayout.getChildCount(); i++) {

					View child = tabLayout.getChildAt(i);
					child.setTag(i);
					child.setOnClickListener(new TabClickListener(this));

				}

				connectionPopup.focusable = true;
				connectionPopup.showArrow = false;
				if (IAnnotateUtils.isTablet(getActivity())) {

					connectionPopup.useFixedPosition = true;
					connectionPopup.fixedTop = popupTop;
					connectionPopup.fixedLeft = popupLeft;

				}

				connectionPopup.show(addCloudTextView);

			}
				break;
			case R.id.delete_text : {

				settingsPopup.dismiss();

				// Confirmation comes back to onPositiveClick with this tag; the remote itself is
				// looked up then, not here.
				AlertDialogFragment.showDeleteAlert(getFragmentManager(), "Dialog_Delete_Remote", getString(R.string.alert_title_confirmation), getString(R.string.alert_remote_delete));

			}
				break;
		}

	}

	@com.squareup.otto.Subscribe
	public void onCloudFileDownloadComplete(FileEvent event) {

		DebugLog.debug();

		if (!isIdle) {
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (connectionPopup != null)
			connectionPopup.dismiss();

		// The column count is read again from resources for the new screen shape, and any rename
		// is abandoned because the keyboard and cell layout no longer match.
		connectionsGridView.setNumColumns(getResources().getInteger(R.integer.connection_cols));
		// hide keyboard
		if (selectedPosition != -1) {
			IAnnotateUtils.hideKeyboard(getActivity(), connectionsGridView.getWindowToken());
			dismissSettingsPopup();
			selectedPosition = -1;
		}
		computePopupPosition();

	}

	@com.squareup.otto.Subscribe
	public void onFileConversionCompleted(FileOpenEvent event) {

		DebugLog.debug();

		if (!isIdle && !isAwaitingInternalResult) {
		}

	}

	@com.squareup.otto.Subscribe
	public void onImageConverted(FileCloseEvent event) {

		new StringBuilder("onImageConverted, ").append(event.file);
		DebugLog.debug();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The temporary converted image, if a path was recorded, is removed once the conversion
		// event arrives, whatever type the result has.
		if (convertedImagePath != null) {
			File temp = new File(convertedImagePath);
			if (temp.exists()) {
				temp.delete();
			}
		}

		IAnnotateFile iAnnotateFile = event.file;
		// Only FileItem results are returned to the caller, as an IADoc under "File_Added", and
		// this screen then closes with RESULT_OK.
		if (iAnnotateFile instanceof FileItem) {
			IADoc iaDoc = IAnnotateUtils.createDocumentFromFile(iAnnotateFile);
			final Intent intent = new Intent();
			intent.putExtra("File_Added", (Parcelable) iaDoc);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View view, final int position, final long id) {

		// ignore repeated clicks within one second
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			return;
		lastClickTime = SystemClock.elapsedRealtime();

		dismissSettingsPopup();

		// A new tap clears any stale import state left from an earlier attempt before the new flow
		// starts.
		isIdle = true;
		isAwaitingInternalResult = false;

		final StorageOption option = adapter.getStorageOption(position);

		if (option.type == StorageOption.Type.INTERNAL) {
			// Without storage permission the tapped option is kept in pendingOption and the import
			// continues in onRequestPermissionsResult under request code 200.
			if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
					Toast.makeText(getActivity(), getString(R.string.external_storage_permission_request_msg), Toast.LENGTH_LONG).show();
				}
				pendingOption = option;
				requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
			} else
				importFromDevice(option);

		} else if (option.type == StorageOption.Type.CLOUD) {
			DebugLog.debug();
			// Cloud browsing is blocked while offline, before any stored folder state is touched.
			if (!IAnnotateUtils.isNetworkConnected(getActivity())) {
				IAnnotateUtils.showToastResource(R.string.toast_no_network_connection, getActivity());
				return;
			}

			CloudFile selectedCloud = null;
			if (option.cloudType == CloudType.DROPBOX) {
				// Dropbox settings are switched to this remote's id so that the browser uses this
				// account's saved token.
				DropboxManager.getInstance(getActivity()).setPrefsName(option.remoteId);

				CloudManager.getInstance(getActivity()).selectedIndex = 0;

				selectedCloud = new DropboxFile();
				selectedCloud.setCloudFileId("/");
				((DropboxFile) selectedCloud).setCloudPath("/");

			} else if (option.cloudType == CloudType.GDRIVE) {
				CloudManager.getInstance(getActivity()).selectedIndex = 2;

				selectedCloud = new GDFile();

				selectedCloud.setId("root");

			} else if (option.cloudType == CloudType.BOX) {
				CloudManager.getInstance(getActivity()).selectedIndex = 5;

				selectedCloud = new BoxFileItem();

				selectedCloud.setId("0");

			} else if (option.cloudType == CloudType.ONE_DRIVE) {
				CloudManager.getInstance(getActivity()).selectedIndex = 4;

				selectedCloud = new OneDriveFile();

				selectedCloud.setId("/drive/root");

			}

			// A cloud cell whose service type was not recognized when it was loaded has no cloud
			// type and opens nothing.
			if (selectedCloud == null)
				return;
			selectedCloud.setName(option.label);
			new StringBuilder("Selected cloud name: ").append(option.label);
			DebugLog.debug();
			HashMap cloudStructureMap = (HashMap) IAnnotateUtils.loadObject(getActivity(), "cloud_folder_structure");
			if (cloudStructureMap == null)
				cloudStructureMap = new HashMap();

			// Folder paths are stored per remote id. Only when a remote has no saved path is the
			// shared cloud file stack reset to the root directory and this cloud's top folder, and
			// then saved.
			ArrayList cloudList = (ArrayList) cloudStructureMap.get(option.remoteId);

			if (cloudList == null)
				cloudList = new ArrayList();
			if (cloudList.isEmpty()) {
				AppState.getInstance().getCloudFiles(getActivity()).clear();
				AppState.getInstance().addCloudFile(new CloudRootDirectory(), getActivity());
				AppState.getInstance().addCloudFile(selectedCloud, getActivity());
				cloudStructureMap.put(option.remoteId, AppState.getInstance().getCloudFiles(getActivity()));

				IAnnotateUtils.storeObject(getActivity(), "cloud_folder_structure", cloudStructureMap);
			}
			final Intent i = new Intent(getActivity(), CloudFileBrowserActivity.class);

			// The browser receives a copy of this fragment's arguments plus the session id and the
			// whole tapped option.
			Bundle data = new Bundle(getArguments());

			data.putInt("SessionId", session.document.localId);

			data.putSerializable("CloudData", option);

			i.putExtras(data);

			startActivityForResult(i, 1);

		}

	}

	@Override
	public final View getView() {

		return super.getView();

	}

	@Override
	public final void onStop() {

		super.onStop();

		/* close the rename editor when the activity is finishing */
		if (getActivity().isFinishing()) {
			dismissSettingsPopup();
		}

	}

	@Override
	public final void onResume() {

		super.onResume();
		// Registered on resume so that conversion and file events reach this fragment only while
		// it is in the foreground.
		BusProvider.getBus().register(this);

	}

	@Override
	public final void onPause() {

		// Unregisters only when the host is not a BaseActivity or its session is still valid.
		if (!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isSessionValid())
			BusProvider.getBus().unregister(this);

		super.onPause();

	}

	/**
	 * Response tags handled by this fragment, added to those of the parent.
	 */
	@Override
	public final String[] getCallbackKeys() {

		// Adds this fragment's four reply tags to the parent's list; onResponse picks a handler by
		// these names and sends any other name to the parent.
		return IAnnotateUtils.concatArrays(super.getCallbackKeys(), new String[]{"Create_Remote", "Delete_Remote", "Get_Remotes", "Update_Remote"});

	}
}
