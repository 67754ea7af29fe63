/*
 * Lists the user's saved cloud storage connections and lets them open, remove or add one. On
 * create, the remote list cached under "remote_connections" is turned by populateOptions into
 * sorted StorageOption rows, and the adapter passes row clicks and remove requests back to this
 * fragment. Server replies arrive in onResponse, keyed by the names from getCallbackKeys; the
 * create, delete and fetch replies each update both the cached list and storageOptions. A delete
 * needs onPageSelected to store the row position, then the confirmed dialog to record the label
 * and id that the Delete_Remote reply later reads. Opening a row seeds AppState's cloud file stack
 * and replaces the container with a browser or export folder fragment.
 */
package com.rendavan.iannotate.fragment;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.text.SpannableString;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.CloudFileBrowserActivity;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.adapter.StorageOptionAdapter;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.GetRemotesRequest;
import com.rendavan.iannotate.dto.RemoteResponse;
import com.rendavan.iannotate.dto.RemotesResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudRootDirectory;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IndexChangeListener;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.PageSelectionListener;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.parser.RemoteListHandler;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.StorageOption.CloudType;
import com.rendavan.iannotate.util.StorageOption.Type;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CloudConnectionsFragment2 extends CallbackFragment implements View.OnClickListener, PageSelectionListener, IndexChangeListener {

	private static final String TAG = CloudConnectionsFragment2.class.getSimpleName();
	private TextView addCloudTextView;
	private ImageView searchButton;
	private ListView connectionsListView;
	private CloudConnectionEventHandler eventSubscriber = new CloudConnectionEventHandler(this);
	private String selectedRemoteLabel;
	/**
	 * Row index saved by onPageSelected and read once the delete dialog is confirmed, so it must
	 * still match the adapter's order at that point.
	 */
	private int selectedPosition;
	/**
	 * Set together with selectedRemoteLabel in onPositiveClick; the Delete_Remote reply uses the
	 * label to drop rows and the id to drop cached remotes.
	 */
	private String selectedRemoteId;
	StorageOptionAdapter adapter;
	/**
	 * Raw list of StorageOption rows shared with the adapter; populateOptions clears and refills
	 * it, and the Delete_Remote branch edits it in place.
	 */
	ArrayList storageOptions = new ArrayList();
	protected boolean exportMode;
	
	/**
	 * In export mode the search button is left as onCreateView set it (GONE); otherwise it shows
	 * only while at least one connection is listed. It reads searchButton, so it must only run
	 * after onCreateView has found the views.
	 */
	final void updateSearchVisibility() {
		if(!exportMode) {
			if(storageOptions.size() > 0) {
				searchButton.setVisibility(View.VISIBLE);
			} else {
				searchButton.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Called once the view exists: the search button follows the options loaded in onCreate.
	 */
	final void onViewReady() {
		updateSearchVisibility();
	}

	private void showAddCloudFragment() {
		AddCloudFragment cloudFragment = new AddCloudFragment();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager
		.beginTransaction()
		.replace(R.id.container, cloudFragment)
		.addToBackStack("ADD_CLOUD").commit();
	}

	// Requests the user's remote connections from the server.
	static void fetchRemotes(CloudConnectionsFragment2 fragment) {
		GetRemotesRequest request = new GetRemotesRequest();
		User user = IAnnotateUtils.getCurrentUser(fragment.getActivity());
		request.email = user.getEmail();
		request.token = user.getAuthToken();
		RemoteListHandler parser = new RemoteListHandler();
		HTTPTransport transport = new HTTPTransport(Constants.remotesUrl, HTTPTransport.HttpMethod.GET, request.getHeaders());
		fragment.getNavigationController().executeRequest(request, parser, transport, true, fragment.getString(R.string.progress_fetch_remote));
	}

	@SuppressWarnings("unchecked")
	private void populateOptions(ArrayList remoteConnections) {
		if(remoteConnections == null) {
			remoteConnections = new ArrayList();
		}
		// The rows are rebuilt from scratch each call, so the duplicate check below only compares
		// against remotes added earlier in this same pass.
		storageOptions.clear();
		for (int i = 0; i < remoteConnections.size(); i++) {
			Remote remote = (Remote) remoteConnections .get(i);
			// Remotes are deduplicated by display name: with two remotes both named "Work", only
			// the first gets a row.
			if(!containsLabel(remote.getName())) {
				// Each Dropbox remote points DropboxManager's prefs at its own remote id, saves
				// its token there and starts a session. With several Dropbox remotes, the last one
				// in the list is the one left selected.
				if(remote.getServiceType().equals("dropbox")) {
					DropboxManager.getInstance(getActivity()).setPrefsName(remote.getRemoteId());
					DropboxManager.getInstance(getActivity()).saveAccessToken(getActivity(), "oauth2:", remote.getAccessToken());
					DropboxManager.getInstance(getActivity()).initSession(getActivity());
				}
				StorageOption option = new StorageOption();
				option.label = ((Remote) remoteConnections.get(i)).getName();
				option.type = Type.CLOUD;
				option.path = option.label;
				option.remoteId =((Remote) remoteConnections.get(i)).getRemoteId();
				// Service types other than these four strings leave icon_id and cloudType as the
				// new StorageOption holds them.
				if(((Remote) remoteConnections.get(i)).getServiceType().equals("dropbox")) {
					option.icon_id = R.drawable.ic_dropbox;
					option.cloudType = CloudType.DROPBOX;
				} else if(((Remote) remoteConnections.get(i)).getServiceType().equals("gdrive")) {
					option.icon_id = R.drawable.ic_idrive;
					option.cloudType = CloudType.GDRIVE;
				} else if(((Remote) remoteConnections.get(i)).getServiceType().equals("skydrive")) {
					option.icon_id = R.drawable.ic_onedrive;
					option.cloudType = CloudType.ONE_DRIVE;
				} else if(((Remote) remoteConnections.get(i)).getServiceType().equals("box")) {
					option.icon_id = R.drawable.ic_box;
					option.cloudType = CloudType.BOX;
				}
				storageOptions.add(option);
			}
		}

		// The adapter is recreated on every call and wired to this fragment for both remove and
		// click events. It is attached to the list only once the view exists; during onCreate,
		// onCreateView attaches it instead.
		Collections.sort(storageOptions, new StorageOptionComparator(this));
		adapter = new StorageOptionAdapter(getActivity(), storageOptions, exportMode);
		adapter.removeListener = this;
		adapter.clickListener = this;
		if(connectionsListView != null) {
			connectionsListView.setAdapter(adapter);
			updateSearchVisibility();
		}
	}
	
	/**
	 * Linear scan using exact, case-sensitive label equality.
	 */
	boolean containsLabel(String label) {
		boolean contains = false;
		for(int i = 0; i < storageOptions.size(); i++) {
			if(((StorageOption) storageOptions.get(i)).label.equals(label)) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * The option travels under the key "CloudData" and is read back by whichever fragment receives
	 * these arguments.
	 */
	protected Bundle toBundle(StorageOption option) {
		// Create Bundle object
		Bundle bundle = new Bundle();
		bundle.putSerializable("CloudData", option);
		return bundle;
	}
	
	
	@Override
	final public View onCreateView(LayoutInflater inflater, ViewGroup containerFragment, Bundle savedInstanceState) {
		View rootView = null;
		// Inflated without attaching; the fragment manager adds it to the container.
		rootView = inflater.inflate(R.layout.fragment_cloud_connections_list, containerFragment, false);
		// If the activity is already finishing, the bare layout is returned with no views wired,
		// and later calls that touch searchButton are skipped by the same check.
		if(!getActivity().isFinishing()) {
			addCloudTextView = (TextView) rootView.findViewById(R.id.add_cloud_textView);
			searchButton = (ImageView) rootView.findViewById(R.id.cloud_search_button);
			addCloudTextView.setOnClickListener(this);
			searchButton.setOnClickListener(this);
			connectionsListView = (ListView) rootView.findViewById(R.id.cloud_connections_listview);
			connectionsListView.setAdapter(adapter);
			updateSearchVisibility();
			LinearLayout addCloudLayout = (LinearLayout) rootView.findViewById(R.id.add_cloud_layout);
			// Export mode hides search and keeps the add-cloud row as the layout defines it;
			// browse mode forces the add-cloud row visible.
			if(exportMode)
			{
				searchButton.setVisibility(View.GONE);
			}
			else
			{
				addCloudLayout.setVisibility(View.VISIBLE);
			}
		}
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is matched by the unregister in onDestroy, which is skipped when the
		// activity is a BaseActivity with an invalid session.
		if(!getActivity().isFinishing()) {
			BusProvider.getBus().register(eventSubscriber);
			// The cached list is shown at once, before any server reply arrives;
			// connectionsListView is still null here, so populateOptions does not touch the views.
			ArrayList remoteConnections = (ArrayList) IAnnotateUtils.loadObject(getActivity(), "remote_connections");
			populateOptions(remoteConnections);
			Handler handler = new Handler();
			// The server list is requested after a fixed 500 ms delay.
			handler.postDelayed(new HideProgressRunnable(this), 500);
		}
	}

	@Override
	final public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(!getActivity().isFinishing()) {
			onViewReady();
			// The up arrow is turned off because this is the top screen of the cloud flow.
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	@Override
	public final void onResponse(Response response) {
		new StringBuilder(" on request completed: ").append(response.getName());
		DebugLog.debug();
		// Create_Remote appends the new remote to the cached list, saves it, and then rebuilds the
		// rows, so duplicate names still collapse to one row.
		if ("Create_Remote".equals(response.getName())) {
			RemoteResponse data = (RemoteResponse) response;
			if (data.isLoaded()) {
				Remote remote = data.remote;
				if (remote != null) {
					@SuppressWarnings("unchecked")
					ArrayList remoteConnections = (ArrayList) IAnnotateUtils.loadObject(getActivity(), "remote_connections");
					if(remoteConnections == null) {
						remoteConnections = new ArrayList();
						remoteConnections.add(remote);
					} else {
						remoteConnections.add(remote);
					}

					IAnnotateUtils.storeObject(getActivity(), "remote_connections", remoteConnections);
					IAnnotateUtils.showShortToast(getString(R.string.toast_remote_register), getActivity());
					populateOptions(remoteConnections);
				}
			}
		} else if ("Delete_Remote".equals(response.getName())) {
			BaseResponse data = (BaseResponse) response;
			if (data.isLoaded()) {
				IAnnotateUtils.showShortToastResource(R.string.toast_remote_delete_success, getActivity());
				// When no rows are listed, a successful delete shows only the toast and changes
				// neither the cache nor Dropbox prefs.
				if(storageOptions != null && !storageOptions.isEmpty()) {
					Iterator i = storageOptions.iterator();
					//Obtain an iterator
					while (i.hasNext()) {
						//obtain element inside . next()
						StorageOption storageOption = (StorageOption) i.next(); 
						// Rows are matched by label, so every row sharing the deleted remote's
						// name is removed.
						if(storageOption.label.equals(selectedRemoteLabel)) {
							i.remove();
						}
					}

					@SuppressWarnings("unchecked")
					ArrayList remoteConnections = (ArrayList) IAnnotateUtils.loadObject(getActivity(), "remote_connections");
					if(remoteConnections != null && !remoteConnections.isEmpty()) {
						Iterator iterator = remoteConnections.iterator();
						//Obtain an iterator
						while (iterator.hasNext()) {
							//obtain element inside . next()
							Remote remote = (Remote) iterator.next(); 
							// Cached remotes are matched by id, not name, so other remotes with
							// the same name stay cached and reappear on the next populateOptions.
							if(remote.getRemoteId().equals(selectedRemoteId)) {
								iterator.remove();
							}
						}
						IAnnotateUtils.storeObject(getActivity(), "remote_connections", remoteConnections);
					} 
					// Dropbox prefs are cleared only when the label contains the Dropbox string
					// resource, keyed by the same remote id the prefs were named with in
					// populateOptions.
					if(selectedRemoteLabel.contains(getString(R.string.dropbox))) {
						DropboxManager.getInstance(getActivity()).clearPreferences(getActivity(), selectedRemoteId);
					}
					Collections.sort(storageOptions, new StorageOptionComparator(this));
					// The list was edited in place, so the adapter is only notified, not rebuilt.
					adapter.notifyDataSetChanged();
					updateSearchVisibility();
				}
			} else {
				IAnnotateUtils.showShortToastResource(R.string.toast_error_remote_delete, getActivity());
			}

		} else if ("Get_Remotes".equals(response.getName())) {
			RemotesResponse data = (RemotesResponse) response;
			if (data.isLoaded()) {
				ArrayList<Remote> remoteConnections = data.remotes;
				if(remoteConnections == null) {
					remoteConnections = new ArrayList<Remote>();
				}
				// The server list is merged with the local cache before display; if the result
				// yields no rows, the add-cloud screen opens straight away.
				remoteConnections = IAnnotateUtils.mergeRemoteConnections(getActivity(), remoteConnections);
				populateOptions(remoteConnections);
				if(storageOptions == null || storageOptions.isEmpty()) {
					showAddCloudFragment();
				}
			}
		} else {
			super.onResponse(response);
		}

	}

	@Override
	public final void onPositiveClick(String actionKey, DialogInterface dialog) {
		super.onPositiveClick(actionKey, dialog);
		if (actionKey.equals("Dialog_Delete_Remote")) {
			// The remote id is looked up by name through CloudManager rather than read from the
			// option's remoteId, then the delete request is sent; its reply returns as
			// Delete_Remote.
			selectedRemoteLabel = adapter.getOption(selectedPosition).label;
			selectedRemoteId = CloudManager.getInstance(getActivity()).getRemoteIdByName(selectedRemoteLabel);
			CloudManager.deleteRemoteFile(getActivity(), selectedRemoteId);
		}
	}

	@Override
	public final String[] getDialogActionKeys() {
		return new String[] { "Dialog_Delete_Remote" };
	}

	@Override
	public final void onPageSelected(int position) {
		DebugLog.info();
		// Only the position is stored here; nothing is deleted until the dialog's positive button
		// fires onPositiveClick with the matching action key.
		selectedPosition = position;
		AlertDialogFragment.showDeleteAlert(getFragmentManager(),
				"Dialog_Delete_Remote", getString(R.string.alert_title_confirmation),
				getString(R.string.alert_remote_delete));
	}

	@Override
	public final void onIndexChanged(int index) {
		Bundle bundle = null;
		ConnectionFileBrowserFragment fragment = null;
		DebugLog.info();
		// Without a network connection the row is not opened and only a toast is shown.
		if(!IAnnotateUtils.isNetworkConnected(getActivity())) {
			IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, getActivity());
			return;
		}
		StorageOption data = adapter.getOption(index);
		CloudFile cloudFile = null;
		// Each cloud type sets a fixed CloudManager selectedIndex and a root id: Dropbox 0 with
		// "/", Google Drive 2 with "root", OneDrive 4 with "/drive/root", Box 5 with "0".
		if(data.cloudType == CloudType.DROPBOX) {
			
			DropboxManager.getInstance(getActivity()).setPrefsName(data.remoteId);
			CloudManager.getInstance(getActivity()).selectedIndex = 0;
			cloudFile = new DropboxFile();
			cloudFile.setCloudFileId("/");
			((DropboxFile) cloudFile).setCloudPath("/");
		} else if(data.cloudType == CloudType.GDRIVE) {
			CloudManager.getInstance(getActivity()).selectedIndex = 2;
			cloudFile = new GDFile();
			cloudFile.setId("root");
		} else if(data.cloudType == CloudType.BOX) {
			CloudManager.getInstance(getActivity()).selectedIndex = 5;
			cloudFile = new BoxFileItem();
			cloudFile.setId("0");
		} else if(data.cloudType == CloudType.ONE_DRIVE) {
			CloudManager.getInstance(getActivity()).selectedIndex = 4;
			cloudFile = new OneDriveFile();
			cloudFile.setId("/drive/root");
		}
		cloudFile.setName(data.label);
		// The browse stack is reset to two entries: a CloudRootDirectory first, then the chosen
		// cloud's root folder.
		AppState
		.getInstance()
		.getCloudFiles(getActivity())
		.clear();
		AppState
		.getInstance().addCloudFile(new CloudRootDirectory(),getActivity());
		AppState
		.getInstance().addCloudFile(cloudFile, getActivity()
		);

		// ExportFolderFragment is stored in a ConnectionFileBrowserFragment variable, so the
		// export screen reuses the browser fragment's arguments and presenter wiring.
		if(getActivity() instanceof CloudFileBrowserActivity) {

			fragment = new ConnectionFileBrowserFragment();
		} else if(getActivity() instanceof ExportActivity ) {
			fragment = new ExportFolderFragment();
		}

		bundle = toBundle(data);
		fragment.setArguments(bundle);
		// When the hosting activity also implements SearchMarker, it becomes the opened fragment's
		// item presenter.
		if(getActivity() instanceof SearchMarker) {
			fragment.itemPresenter = (SearchMarker) getActivity();
		}
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction().replace(R.id.container, fragment);
		// Added to the back stack, so Back returns to this connection list.
		transaction.addToBackStack("").commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_cloud_textView:
			showAddCloudFragment();
			break;
		case R.id.cloud_search_button:
			SearchFragment searchFragment = new SearchFragment();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction 
			= fragmentManager.beginTransaction().replace(R.id.container, searchFragment);
			transaction.addToBackStack("").commit();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The action bar background is always reset; the title depends on whether the host is the
		// file browser or the export activity.
		ActionBar actionBar = getActivity().getActionBar();
		Drawable drawable = getResources().getDrawable(R.drawable.cloud_action_bar_bg);
		actionBar.setBackgroundDrawable(drawable);
		if(getActivity() instanceof CloudFileBrowserActivity) {
			IAnnotateUtils.setCustomActionBarTitle(getActivity(), actionBar, new SpannableString(getString(R.string.get_file_from_cloud)), getResources().getColor(R.color.white));
		} else if(getActivity() instanceof ExportActivity) {
			IAnnotateUtils.setCustomActionBarTitle(getActivity(), actionBar, new SpannableString(getString(R.string.export_to_cloud)), getResources().getColor(R.color.white));
		} 
		// Lets the activity rebuild its options menu for this screen.
		getActivity().invalidateOptionsMenu();	
	}

	@Override
	public final void onDestroy() {
		// The bus is unregistered unless the host is a BaseActivity whose session is no longer
		// valid.
		if(!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isSessionValid()) {
			BusProvider.getBus().unregister(eventSubscriber);
		}
		super.onDestroy();
	}


	@Override
	public final String[] getCallbackKeys() {
		// The three added keys are exactly the names handled in onResponse; any other name is
		// passed to the parent.
		return IAnnotateUtils.concatArrays(super.getCallbackKeys(),
				new String[] { "Create_Remote", "Delete_Remote", "Get_Remotes" });
	}

}
