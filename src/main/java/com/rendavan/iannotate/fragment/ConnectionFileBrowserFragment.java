/*
 * Browses one storage connection, described by the StorageOption passed in the arguments, and
 * lists the files and subfolders of the current folder in a RecyclerView. The path to the current
 * folder is a stored list of folders. Opening a folder in onPositionChanged appends to it, and
 * registerCallbacks(false) removes its last entry. The list is saved under remoteId in the
 * "cloud_folder_structure" map for CloudFileBrowserActivity, or in AppState for ExportActivity.
 * onResume writes a service code into CloudManager.selectedIndex; each load builds a LoadRequest
 * from that code and the per-service folder fields, runs it in a FileListTask, and gets the page
 * back in onResult. onResult stores the paging tokens or counts that refresh() later uses to ask
 * for the next page.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.CloudFileBrowserActivity;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.adapter.CloudFileBrowserAdapter;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.cloud.FileListTask;
import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.LoadRequest;
import com.rendavan.iannotate.dto.RemoteResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudRootDirectory;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.ResultListener;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.StorageOption.CloudType;
import com.rendavan.iannotate.util.StorageOption.Type;
import com.rendavan.iannotate.view.ColorWindow;
import com.rendavan.iannotate.view.FolderNameTextView;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.model.BaseResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Displays a mixed list of files and folders in current local directory and
 * cloud storage provider
 * 
 */
public class ConnectionFileBrowserFragment extends CloudFileFragment implements
		View.OnClickListener, Refreshable, OnPositionChangedListener, ResultListener {

	static final String TAG10 = ConnectionFileBrowserFragment.class.getSimpleName();

	private RecyclerView filesListView;
	protected ProgressBar loadingProgressBar;
	private TextView noFileMessage;
	private TextView myCloudText;
	private FolderNameTextView parentFolderText;
	ImageView moreImage;
	private LinearLayout parentFolderLayout;
    protected View chooseDestinationButton;
    
	/**
	 * Set to the configured path for internal or SD card storage in onResume, and to null whenever
	 * a cloud connection resumes.
	 */
	protected File currentFolder;
	ColorWindow popup;

	private String label;
	private String remoteId;
	protected StorageOption storageOption;

	private LinearLayout folderNameLayout;
	private TextView selectedCloudName;
	private ImageView cloudArrowImage, parentNextArrow;
	private ImageView cloudBackImage;
	/**
	 * Box paging state: totalRecords comes from the page field of a code-5 response and is reset
	 * to -1 by every other response. loadedRecords adds up the total field of each Box page and
	 * goes back to zero when a load starts with an empty list.
	 */
	private int totalRecords;
	private int loadedRecords;
	private ImageView cloudSearchButton;
	private ImageView nextArrow;

	/**
	 * Offsets that centre the folder popup on tablets, computed by computePopupOffsets from the
	 * screen and popup sizes.
	 */
	private int popupY = 0;
	private int popupX = 0;

	public SearchMarker itemPresenter;

	//Drive
	private String nextPageLink = null;
	
	//One Drive
	private String oneDriveNextLink = null;

	// root folderId
	private String gdriveFolderId = "root";
	/**
	 * Starting folders of each service. registerCallbacks and onResume return to these same
	 * values, and getFolderIcon compares folder ids against them to choose a service icon.
	 */
	private String boxFolderId = "0";
	private String oneDriveFolderId = "/drive/root";
	private String dropboxPath = "/";
	
	/**
	 * Picks between the search button and the choose-destination button in onViewCreated, and is
	 * passed to the adapter.
	 */
	protected boolean isExport;
	/**
	 * The load currently in flight, if any. onPositionChanged ignores clicks while it is pending
	 * or running, and the other load paths cancel it before replacing it.
	 */
	protected AsyncTask loadTask;
	private final CloudEventHandler eventSubscriber = new CloudEventHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new FolderItemClickListener(this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_connection_file_browser, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips bus registration and the folder list rename below, so this path
		// makes no changes to stored state.
		if (getActivity().isFinishing()) {
			return;
		}

		Bundle arguments = getArguments();
		if (arguments != null) {
			sessionId = arguments.getInt("SessionId");
			storageOption = (StorageOption) arguments.getSerializable("CloudData");
			AppState.getInstance().setStorageOption(storageOption, getActivity());
			label = storageOption.label;
			remoteId = storageOption.remoteId;
			// The remote id is also recorded as the last path in AppState.
			AppState.getInstance().lastPath = remoteId;
		}

		// Unregistered again in onDestroy().
		BusProvider.getBus().register(eventSubscriber);
		computePopupOffsets();
		
		// Index 1 of the stored list is the connection's top folder; a list of exactly two entries
		// means that top folder is showing, as onBackPressed2 assumes. Its name is replaced with
		// the connection label and saved back, so the list must already hold at least two entries
		// here.
		ArrayList<CloudFile> cloudFolderList = getFolderList(getActivity());
		cloudFolderList.get(1).setName(storageOption.label);
		saveFolderList(getActivity(), cloudFolderList);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		filesListView = (RecyclerView) view.findViewById(R.id.files_listview);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
		noFileMessage = (TextView) view.findViewById(R.id.no_file_message_textview);
		myCloudText = (TextView) view.findViewById(R.id.my_cloud_textView);
		parentFolderText = (FolderNameTextView) view.findViewById(R.id.parent_folder_textview);
		folderNameLayout = (LinearLayout) view.findViewById(R.id.folder_name_layout);
		folderNameLayout.setVisibility(View.INVISIBLE);
		moreImage = (ImageView) view.findViewById(R.id.more_image);
		parentFolderLayout = (LinearLayout) view.findViewById(R.id.parent_folder_layout);
		cloudSearchButton = (ImageView) view.findViewById(R.id.cloud_search_button);
		parentNextArrow = (ImageView) view.findViewById(R.id.parent_next_arrow);
		nextArrow = (ImageView) view.findViewById(R.id.next_arrow);
		chooseDestinationButton = view.findViewById(R.id.choose_destination_btn);
		cloudArrowImage = (ImageView) view.findViewById(R.id.cloud_arrow_image);
		cloudBackImage = (ImageView) view.findViewById(R.id.cloud_back_image);
		selectedCloudName = (TextView) view.findViewById(R.id.selected_cloudname_text);

        // Tablets get a two-column grid and phones a single vertical list, both sharing one
        // adapter built over the inherited files list.
        RecyclerView.LayoutManager layoutManager = null;
        if (IAnnotateUtils.isTablet(getActivity())) {
            layoutManager = new android.support.v7.widget.GridLayoutManager(getActivity(), 2);

        } else {
            LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
            linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
            layoutManager = linearLayout;
        }
        filesListView.setLayoutManager(layoutManager);
        adapter = new CloudFileBrowserAdapter(getActivity(), files, false, isExport);
		// The fragment receives both item clicks (onPositionChanged) and load-more requests
		// (refresh) from the adapter.
		adapter.listener = this;
		adapter.loadMoreListener = this;
		filesListView.setAdapter(adapter);
	
		DebugLog.printLine("isExport: " + isExport);
		// In export mode search is hidden and the destination button is shown instead; otherwise
		// the reverse.
		if(isExport) {
			cloudSearchButton.setVisibility(View.GONE);
			chooseDestinationButton.setVisibility(View.VISIBLE);
		}
		else {
			cloudSearchButton.setVisibility(View.VISIBLE);
			chooseDestinationButton.setVisibility(View.GONE);
		}
		
	}

	@Override
	public final void onResult(BaseResponse response) {
		// Each response ends the loading state that onPositionChanged, registerCallbacks and
		// loadCurrentFolder set up: the spinner is hidden and the list shown again.
		loadingProgressBar.setVisibility(View.GONE);
		filesListView.setVisibility(View.VISIBLE);
		
		DebugLog.printLine("CloudType: " + ((FileListResponse) response).count);
		// Resetting to -1 makes the count check below pass for every service except Box. For
		// example, with loadedRecords at 0 the bound is -1 - 0 - 1 = -2, and any list size is at
		// least -2, so only the two page links decide hasMore.
		totalRecords = -1;
		// The count field carries the service code, using the same numbers as selectedIndex in
		// onResume(). Code 2 keeps the next page token from name. Code 5 sets totalRecords from page and
		// adds total to loadedRecords. Code 4 keeps the next link from name.
		if (((FileListResponse) response).count == 2) {
			nextPageLink = ((FileListResponse) response).name;
		} else if (((FileListResponse) response).count == 5) {
			totalRecords = ((FileListResponse) response).page;
            loadedRecords += ((FileListResponse) response).total;
		} else if (((FileListResponse) response).count == 4) {
			oneDriveNextLink = ((FileListResponse) response).name;
		}
		
		ArrayList<IAnnotateFile> pdfList = ((FileListResponse) response).files;
		
		// Every entry in the page gets this fragment's session id before it is added to the shared
		// list.
		for (IAnnotateFile pdf : pdfList) {
			((CloudFile) pdf).setSessionId(sessionId);
		}
		
		DebugLog.printLine("pdfList.size: " + pdfList.size());
		// Pages are appended, so the list grows as refresh() fetches more. New folder loads clear
		// it first.
		files.addAll(pdfList);

		// Collections.sort is stable, so the second sort keeps the name order from the first among
		// the entries it treats as equal.
		Collections.sort(files, new FileNameComparator(this));
		Collections.sort(files, new FolderFirstComparator(this));

		if (files.isEmpty()) {
			noFileMessage.setVisibility(View.VISIBLE);
		} else {
			noFileMessage.setVisibility(View.GONE);
		}

		// Falls back to building the adapter here if it does not exist yet, wired the same way as
		// in onViewCreated.
		if (adapter == null) {
			DebugLog.printLine("label: " + label);
			adapter = new CloudFileBrowserAdapter(getActivity(), files, false, isExport);
			adapter.listener = ConnectionFileBrowserFragment.this;
			adapter.loadMoreListener = this;
			filesListView.setAdapter(adapter);
		}

		DebugLog.printDebug("totalRecords: " + totalRecords);
		// hasMore stays true while either page link is set or, for Box, the count check fails.
		// Example: page 250, total 100 added to a loadedRecords of 0, and 100 files listed: is 100
		// >= 250 - 100 - 1 = 149? No, so hasMore is true.
		if (TextUtils.isEmpty(nextPageLink)
				&& files.size() >= (totalRecords - loadedRecords - 1)
				&& TextUtils.isEmpty(oneDriveNextLink)) {
			adapter.hasMore = false;
		} else {
			adapter.hasMore = true;
		}

		// Clearing moreRequested after every response lets the adapter ask for the next page
		// again.
		adapter.moreRequested = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onResponse(Response response) {
		// Update_Remote replaces the stored connection with the same name by the updated one while
		// keeping the old one's obj value. If no name matches, the list is stored back unchanged.
		if ("Update_Remote".equals(response.getName())) {
			Remote remote = ((RemoteResponse) response).remote;
			if (((RemoteResponse) response).isLoaded() && remote != null) {
				ArrayList<Remote> remoteList = (ArrayList<Remote>) IAnnotateUtils
						.loadObject(getActivity(), "remote_connections");

				int currentItemPos = -1;
				for (Remote item : remoteList) {
					if (remote.getName().equals(item.getName())) {
						currentItemPos = remoteList.indexOf(item);
						break;
					}
				}
				if (currentItemPos != -1) {
					remote.setObj(remoteList.get(currentItemPos).getObj());
					remoteList.set(currentItemPos, remote);
				}

				IAnnotateUtils.storeObject(getActivity(),
						"remote_connections", remoteList);
			}
		} else {
			// Every other callback key is handled by the superclass.
			super.onResponse(response);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPositionChanged(int position) {
		IAnnotateFile file;
		DebugLog.printDebug();

		if (loadTask != null) {
			DebugLog.printLine("status: " + loadTask.getStatus());
		}

		// Clicks are ignored while a load is pending or running, so a folder cannot be opened in
		// the middle of a load.
		if (loadTask == null || (loadTask.getStatus() != AsyncTask.Status.PENDING && loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
			file = adapter.getFile(position);

			// Only cloud entries react. Without a network a toast is shown and nothing else
			// changes.
			if (file instanceof CloudFile) {
				if (!IAnnotateUtils.isNetworkConnected(getActivity())) {
					IAnnotateUtils.showShortToastResource(
							R.string.toast_no_network_connection, getActivity());
				} else {
					DebugLog.printLine("isFolder: " + file.isFolder());
					if (file.isFolder()) {
						// Opening any folder shows the folder name bar and hides the connection
						// name, before the header is set again below.
						if (folderNameLayout.getVisibility() != View.VISIBLE) {
							folderNameLayout.setVisibility(View.VISIBLE);
							selectedCloudName.setVisibility(View.GONE);
						}
						// The list is cleared and any earlier task cancelled before the new
						// folder's load starts.
						files.clear();
						if (loadTask != null) {
							loadTask.cancel(true);
						}
						DebugLog.printLine("isInCloud: " + CloudManager.getInstance(getActivity()).hasSelection());
						
						DebugLog.printLine("Type: " + file.getStorageType());

						if (CloudManager.getInstance(getActivity()).hasSelection()) {

							// These storage type numbers follow the file's own numbering, not the
							// selectedIndex codes the request is built with. Each branch sets the
							// folder field that createLoadRequest reads for its service, and the
							// paged services also drop the previous folder's page link.
							if (file.getStorageType() == 4) {
								gdriveFolderId = ((CloudFile) file).getId();
								nextPageLink = null;
							} else if (file.getStorageType() == 7) {
								boxFolderId = ((CloudFile) file).getCloudFileId();
							} else if (file.getStorageType() == 6) {
								oneDriveFolderId = ((CloudFile) file).getId();
								oneDriveNextLink = null;
							}
							
							if(file.getStorageType() == 3) {
								dropboxPath = ((DropboxFile)file).getCloudPath();
								// The Dropbox path is also kept in AppState.searchQuery, and onResume()
								// reads it back into dropboxPath when the fragment resumes.
								AppState.getInstance().searchQuery = dropboxPath;
							}

							// The folder is pushed onto the stored path, then the list is read
							// back from storage so the header uses the saved copy.
							ArrayList<CloudFile> cloudFolderList = getFolderList(getActivity());
							CloudFile cloudFile;

							cloudFolderList.add((CloudFile) file);
							saveFolderList(getActivity(), cloudFolderList);

							cloudFolderList = getFolderList(getActivity());

							if (cloudFolderList.size() > 0) {
								cloudFile = cloudFolderList.get(cloudFolderList.size() - 1);
							} else {
								cloudFile = null;
							}

							DebugLog.printLine("cloudFolderList.size: " + cloudFolderList.size());
							DebugLog.printLine("Name: " + cloudFile.getName());

							// Header layout by depth: more than two entries means a subfolder,
							// which shows the back arrow, the more button and the folder name.
							// Exactly two means the connection's top folder, which shows the "my
							// cloud" link and the connection name, with the back and more
							// listeners removed.
							if (cloudFolderList.size() > 2) {
								myCloudText.setVisibility(View.GONE);
								cloudBackImage.setVisibility(View.VISIBLE);
								cloudArrowImage.setVisibility(View.GONE);
								folderNameLayout.setVisibility(View.VISIBLE);
								selectedCloudName.setVisibility(View.GONE);
								moreImage.setVisibility(View.VISIBLE);

								cloudBackImage.setOnClickListener(this);
								moreImage.setOnClickListener(this);

								parentFolderText.setText(cloudFile.getName());
							} else if (cloudFolderList.size() > 1) {
								myCloudText.setVisibility(View.VISIBLE);
								cloudBackImage.setVisibility(View.GONE);
								cloudArrowImage.setVisibility(View.VISIBLE);
								folderNameLayout.setVisibility(View.INVISIBLE);
								selectedCloudName.setVisibility(View.VISIBLE);
								moreImage.setVisibility(View.GONE);
								cloudBackImage.setOnClickListener(null);
								moreImage.setOnClickListener(null);

								selectedCloudName.setText(cloudFile.getName());
							}

							// The request uses the service code from selectedIndex together with
							// the folder fields set above.
							loadTask = new FileListTask(createLoadRequest(CloudManager.getInstance(getActivity()).selectedIndex, getActivity()));
						}
						// The list is hidden and the spinner shown until onResult brings the
						// folder's contents back.
						filesListView.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.VISIBLE);
						loadTask.execute();
					} else {
						DebugLog.printLine("CloudType: " + file.getStorageType());

						// Files, unlike folders, are passed to handleFileClick, and only when a
						// cloud service is selected.
						if (CloudManager.getInstance(getActivity()).hasSelection()) {
							handleFileClick(file);
						}
					}
				}
			}
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Attaches the adapter again and wires the header and button clicks to onClick.
		filesListView.setAdapter(adapter);
		parentFolderLayout.setOnClickListener(this);
		myCloudText.setOnClickListener(this);
		cloudSearchButton.setOnClickListener(this);
		chooseDestinationButton.setOnClickListener(this);
	}

	@Override
	public final void refresh() {

		// Load-more for the paged services. Each service either starts a task for its next page
		// or, when there is none, clears hasMore and moreRequested so the adapter stops asking.
		// Other storage types return without any change.
		if (storageOption.cloudType == CloudType.GDRIVE) {
			DebugLog.printLine("nextPageLink: " + nextPageLink);
			if (!TextUtils.isEmpty(nextPageLink)) {
				loadTask = new FileListTask(createLoadRequest(2, getActivity()));
				loadTask.execute();
			} else {
				adapter.hasMore = false;
				adapter.moreRequested = false;
				adapter.notifyDataSetChanged();
			}

			return;
		}
		
		if(storageOption.cloudType == CloudType.BOX) {
			DebugLog.printLine("totalRecords: " + totalRecords);
			
			// Box asks for more while the list is shorter than totalRecords - 1. Example: 100
			// files with a total of 250 gives 100 < 249, so another page is requested. With
			// totalRecords at -1, no request is made.
			if (files.size() < totalRecords - 1) {
                loadTask = new FileListTask(createLoadRequest(5, getActivity()));
                loadTask.execute();
			}
			else {
				adapter.hasMore = false;
				adapter.moreRequested = false;
				adapter.notifyDataSetChanged();		
			}
			
			return;
		}
		
		if(storageOption.cloudType == CloudType.ONE_DRIVE) {
			if (!TextUtils.isEmpty(oneDriveNextLink)) {
				loadTask = new FileListTask(createLoadRequest(4, getActivity()));
				loadTask.execute();
			} else {
				adapter.hasMore = false;
				adapter.moreRequested = false;
				adapter.notifyDataSetChanged();		
			}
			
			return;
		}
			
		
	}

	@Override
	public void onClick(View view) {
		// The back arrow moves up one level, but never when the stored path has exactly one entry.
		if (view == cloudBackImage) {
			if (!IAnnotateUtils.isNetworkConnected(getActivity())) {
				IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, getActivity());
			} else if (CloudManager.getInstance(getActivity()).hasSelection()) {
				if (getFolderList(getActivity()).size() != 1) {
					registerCallbacks(false);
				}
			}
		} else if (view == myCloudText) {
			// The "my cloud" link leaves the connection browser through the host activity.
			refreshHostActivity();
		} else if (view == cloudSearchButton) {
			SearchFragment fragment = new SearchFragment();
			
			Bundle arguments = new Bundle();
			arguments.putInt("SessionId", sessionId);
			fragment.setArguments(arguments);
			// Search replaces the whole container and goes on the back stack, so Back returns to
			// this browser.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack("").commitAllowingStateLoss();
		} else if (view == moreImage) {
			DebugLog.printLine("FolderSize: " + AppState.getInstance().getCloudFiles(getActivity()).size());
			showFolderPopup();
		}
	}

	/**
	 * Hands back navigation to whichever host activity is showing this fragment. Any other
	 * activity gets no call.
	 */
	final void refreshHostActivity() {
		if (getActivity() instanceof CloudFileBrowserActivity) {
			CloudFileBrowserActivity cloudBrowserActivity = (CloudFileBrowserActivity) getActivity();
			cloudBrowserActivity.handleBack();
		}
		else if(getActivity() instanceof ExportActivity) {
			ExportActivity exportActivity = (ExportActivity) getActivity();
			exportActivity.closeExport();
		}
	}
	
	/**
	 * Lists every folder on the stored path except the last, which is the folder now showing, as
	 * jump targets. Item clicks go to itemClickListener.
	 */
	private void showFolderPopup() {

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.popup_folder_list, null);

        popup = new ColorWindow(getActivity(), view);

        ListView folderListView = (ListView) view
                .findViewById(R.id.cloud_folder_list);

        ArrayList<CloudFile> cloudFilesList = new ArrayList<CloudFile>();

        for (int i = 0; i < getFolderList(getActivity()).size() - 1; i++) {
            cloudFilesList.add(getFolderList(getActivity()).get(i));
        }

        CloudFolderAdapter cloudAdapter = new CloudFolderAdapter(
                this, getActivity(), cloudFilesList);

        folderListView.setAdapter(cloudAdapter);
        folderListView.setOnItemClickListener(itemClickListener);

        popup.setDismissListener(new PopupDismissListener(this));
        // Only tablets use the centred offsets. On phones the popup is shown against the more
        // button with no offsets set here.
        if(IAnnotateUtils.isTablet(getActivity())) {
        	popup.hasOffsetY = true;
        	popup.hasOffsetX = true;
            popup.offsetY = popupY;
            popup.offsetX = popupX;    
        }
        
        popup.show(moreImage);
        // The more button is shown as active while the popup is open. The dismiss listener is set
        // up above.
        moreImage.setImageResource(R.drawable.ic_more);
		moreImage.setBackgroundResource(R.drawable.more_bg_active);
    }
	
	/**
	 * Centres the popup on the screen. Example: a 1200 x 1920 screen and a 600 x 800 popup give
	 * popupX = (1200 - 600) / 2 = 300 and popupY = (1920 - 800) / 2 = 560. If the host is neither
	 * activity, both sizes stay 0 and the offsets become half the screen size.
	 */
	private void computePopupOffsets() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();
		
		int popupWidth = 0;
		int popupHeight = 0;
		if (getActivity() instanceof CloudFileBrowserActivity) {
			popupWidth = ((CloudFileBrowserActivity) getActivity()).popupWidth;
			popupHeight = ((CloudFileBrowserActivity) getActivity()).popupHeight;
		} else if (getActivity() instanceof ExportActivity) {
			popupHeight = ((ExportActivity) getActivity()).popupHeight;
			popupWidth = ((ExportActivity) getActivity()).popupWidth;
		}
		
		popupY = (screenHeight - popupHeight) / 2;
		popupX = (screenWidth - popupWidth) / 2;
	}

	/**
	 * Gives the listed cloud file with this id the state of the session's copy of it.
	 */
	final void updateSessionFile(String fileId, int state) {
		// Only the first entry with a matching cloud file id is updated. The adapter is refreshed
		// even if nothing matched.
		for (Object item : files) {
			if (item instanceof CloudFile && ((CloudFile) item).getCloudFileId().equals(fileId)) {
				((CloudFile) item).setDownloadState(state);
				break;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	// Icon for a folder entry: the cloud roots get their service icon, other folders a plain one
	static int getFolderIcon(CloudFile file) {
		// The order of checks matters: root directory objects come first, then the service roots
		// by the values held in the fields above, and any other folder gets the plain folder icon.
		if (file instanceof CloudRootDirectory) {
			return R.drawable.ic_my_cloud;
		} else if (file.getCloudFileId().equals("/")) {
			return R.drawable.ic_dropbox_dark;
		} else if (file.getId().equals("0")) {
			return R.drawable.ic_box_dark;
		} else if (file.getId().equals("/drive/root")) {
			return R.drawable.ic_onedrive_dark;
		} else if (file.getId().equals("root")) {
			return R.drawable.ic_drive_dark;
		}
		return R.drawable.ic_folder_big;
	}
	
	private LoadRequest createLoadRequest(int cloudService, Context context) {
		DebugLog.printDebug();
		LoadRequest loadRequest = new LoadRequest();
		loadRequest.context = context;
		loadRequest.resultListener = this;
		loadRequest.cloudType = cloudService;
		loadRequest.label = label;
		loadRequest.remoteId = remoteId;

		// Codes 0, 2, 4 and 5 are the selectedIndex values from onResume(). Any other code, such as -1
		// for local storage, gets a request with only context, listener, label and remote id.
		if (cloudService == 0) {
			loadRequest.path = dropboxPath;
		} else if (cloudService == 2) {
			loadRequest.pageToken = nextPageLink;
			loadRequest.folderId = gdriveFolderId;
		} else if (cloudService == 4) {
			loadRequest.folderId = oneDriveFolderId;
			if (TextUtils.isEmpty(oneDriveNextLink)) {
				loadRequest.offset = 0;
			} else {
				loadRequest.nextLink = oneDriveNextLink;
			}
			// OneDrive and Box both ask for 100 entries per page.
			loadRequest.limit = 100;
		} else if (cloudService == 5) {
			loadRequest.folderId = boxFolderId;
			// An empty list means a fresh folder, so the Box running count starts again from zero
			// before the offset is taken from the list size plus that count.
			if (files.size() == 0) {
				loadedRecords = 0;
			}
			loadRequest.offset = files.size() + loadedRecords;
			loadRequest.limit = 100;
		}

		return loadRequest;
	}

	@Override
	public final void onPause() {
		super.onPause();
		DebugLog.printLine("folderList: " + AppState.getInstance().getCloudFiles(getActivity()).size());
	}

	/**
	 * Reloads the folder at the top of the stored folder list. With isBackPress false, the last
	 * entry is popped first, moving up one level. With true, as onResume() uses it to restore a deep
	 * position, the current top is reloaded as is.
	 */
	private void registerCallbacks(boolean isBackPress) {
		
		// The running load is cancelled first so that its result cannot land in the list being
		// rebuilt.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		IAnnotateFile iannotateFile = null;
		
		ArrayList<CloudFile> cloudFolderList = getFolderList(getActivity());
		int cloudSize = cloudFolderList.size();
		DebugLog.printLine();
		// An empty path hands back to the host activity, but the method still goes on and reloads
		// from the starting folders.
		if (cloudSize <= 0) {
			refreshHostActivity();

		}

		// Going up removes the last folder from the stored path and clears the folder name view's
		// stored names and ids.
		if (!isBackPress) {
			if (cloudFolderList.size() > 0) {
				cloudFolderList.remove(cloudFolderList.size() - 1);
				saveFolderList(getActivity(), cloudFolderList);
			}
			parentFolderText.setFolderName(null);
			parentFolderText.setFolderId(null);
			parentFolderText.setParentName(null);
			parentFolderText.setParentId(null);
			parentFolderText.setText("");
		}
		
		if (cloudFolderList.size() > 0) {
			iannotateFile = cloudFolderList.get(cloudFolderList.size() - 1);
        }

		// The header follows the same depth rules as onPositionChanged, now based on the new top
		// of the path.
		if (cloudFolderList.size() > 2) {
            myCloudText.setVisibility(View.GONE);
            cloudBackImage.setVisibility(View.VISIBLE);
            cloudArrowImage.setVisibility(View.GONE);
            folderNameLayout.setVisibility(View.VISIBLE);
            selectedCloudName.setVisibility(View.GONE);
            moreImage.setVisibility(View.VISIBLE);
            cloudBackImage.setOnClickListener(this);
            moreImage.setOnClickListener(this);
			parentFolderText.setText(iannotateFile.getName());
        }else if (cloudFolderList.size() > 1) {
            myCloudText.setVisibility(View.VISIBLE);
            cloudBackImage.setVisibility(View.GONE);
            cloudArrowImage.setVisibility(View.VISIBLE);
            folderNameLayout.setVisibility(View.INVISIBLE);
            selectedCloudName.setVisibility(View.VISIBLE);
            moreImage.setVisibility(View.GONE);
            cloudBackImage.setOnClickListener(null);
            moreImage.setOnClickListener(null);
            selectedCloudName.setText(iannotateFile.getName());
        }
		
		// Without a network the path and header are already updated, but no load starts and the
		// list stays as it was.
		if (!IAnnotateUtils.isNetworkConnected(getActivity())) {
			IAnnotateUtils.showShortToast(getString(R.string.toast_no_network_connection),getActivity());
            return;
		}

		// An empty path resets every service to its starting folder. Otherwise, only the field
		// that matches the top folder's type is set. Dropbox takes its path from the cloud file
		// id, the other services from the id.
		if ((iannotateFile) == null) {
			gdriveFolderId = "root";
			boxFolderId = "0";
			oneDriveFolderId = "/drive/root";
			dropboxPath = "/";
        } else {
            DebugLog.printLine("loadingDir: " + iannotateFile);
            DebugLog.printLine("Name: " + iannotateFile.getName());
			if (iannotateFile instanceof GDFile) {
				gdriveFolderId = ((CloudFile) iannotateFile).getId();
            } else if (iannotateFile instanceof BoxFileItem) {
				boxFolderId = ((CloudFile) iannotateFile).getId();
			} else if (iannotateFile instanceof OneDriveFile) {
				oneDriveFolderId = ((CloudFile) iannotateFile).getId();
			} else if (iannotateFile instanceof DropboxFile) {
				dropboxPath = ((CloudFile)iannotateFile).getCloudFileId();
			}
		}
		// Both page links are dropped so that the new folder's listing starts from its first page.
		nextPageLink = null;
		oneDriveNextLink = null;
		loadingProgressBar.setVisibility(View.VISIBLE);
		filesListView.setVisibility(View.GONE);
		noFileMessage.setVisibility(View.GONE);
		
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		files.clear();

		loadTask = new FileListTask(createLoadRequest(CloudManager.getInstance(getActivity()).selectedIndex, getActivity()));
		loadTask.execute();
	}

	/**
	 * Each call reads the stored path afresh. CloudFileBrowserActivity reads the entry for
	 * remoteId from the saved map, ExportActivity reads AppState, and any other activity gets a
	 * new empty list.
	 */
	ArrayList<CloudFile> getFolderList(Activity activity) {
		ArrayList<CloudFile> cloudFolderList = new ArrayList<CloudFile>();
		if(activity instanceof CloudFileBrowserActivity) {
			HashMap<String, ArrayList<CloudFile>> folderMap = (HashMap<String, ArrayList<CloudFile>>) IAnnotateUtils.loadObject(getActivity(), "cloud_folder_structure");
			cloudFolderList = folderMap.get(remoteId);
		}
		else if(activity instanceof ExportActivity) {
			cloudFolderList = AppState.getInstance().getCloudFiles(activity);
		}
		return cloudFolderList;
	}

	/**
	 * For CloudFileBrowserActivity, the whole saved map is loaded, this connection's entry
	 * replaced, and the map stored again. For ExportActivity, the list goes to
	 * AppState.exportFiles. Other activities store nothing.
	 */
	void saveFolderList(Activity activity, ArrayList<CloudFile> cloudFiles) {
		if(activity instanceof CloudFileBrowserActivity) {

			HashMap<String, ArrayList<CloudFile>> folderMap = (HashMap<String, ArrayList<CloudFile>>) IAnnotateUtils.loadObject(getActivity(), "cloud_folder_structure");
			folderMap.put(remoteId, cloudFiles);
			IAnnotateUtils.storeObject(getActivity(), "cloud_folder_structure", folderMap);
		}
		else if(activity instanceof ExportActivity) {
			AppState appState = AppState.getInstance();
			if(getActivity() instanceof ExportActivity) {
				appState.exportFiles = cloudFiles;
			}
			else {
				appState.localFiles = cloudFiles;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The open popup is closed because its centred offsets depend on the screen size, which is
		// computed again below.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		computePopupOffsets();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Resuming reapplies the storage option saved in AppState, which may differ from the one
		// in the arguments.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		StorageOption storageOption = AppState.getInstance().getStorageOption(getActivity());
		DebugLog.printDebug("storageOption: " + storageOption);
		if (storageOption != null) {
			DebugLog.printDebug("storageOption.type: " + storageOption.type);
			DebugLog.printLine("folderList: " + AppState.getInstance().getCloudFiles(getActivity()).size());
			if (storageOption.type == Type.CLOUD) {
				// Each cloud type sets its service code in selectedIndex and records the
				// connection id in preferences. Dropbox also starts a session and Box stores the
				// connection name in its login preferences.
				if (storageOption.cloudType == CloudType.DROPBOX) {
					DropboxManager.getInstance(getActivity()).setPrefsName(storageOption.remoteId);
					AppPreferences.getInstance(getActivity()).putString("current_dropbox_id", storageOption.remoteId);
					DropboxManager.getInstance(getActivity()).initSession(getActivity());
					CloudManager.getInstance(getActivity()).selectedIndex = 0;
				} else if (storageOption.cloudType == CloudType.GDRIVE) {
					CloudManager.getInstance(getActivity()).selectedIndex = 2;
				} else if (storageOption.cloudType == CloudType.BOX) {
					CloudManager.getInstance(getActivity()).selectedIndex = 5;
					getActivity().getSharedPreferences("Box_Login_Preferences", 0)
							.edit()
							.putString("ConnectionName", storageOption.label)
							.commit();
					AppPreferences.getInstance(getActivity()).putString("current_box_id", storageOption.remoteId);
				} else if (storageOption.cloudType == CloudType.ONE_DRIVE) {
					CloudManager.getInstance(getActivity()).selectedIndex = 4;
					AppPreferences.getInstance(getActivity()).putString("current_onedrive_id", storageOption.remoteId);
				}
				int cloudType = CloudManager.getInstance(getActivity()).selectedIndex;

				DebugLog.printLine("cloudType: " + storageOption.cloudType);

				// Dropbox restores its folder path from AppState.searchQuery, which
				// onPositionChanged fills when a Dropbox folder is opened.
				if (storageOption.cloudType == CloudType.DROPBOX) {
					dropboxPath = AppState.getInstance().searchQuery;
					if (!TextUtils.isEmpty(dropboxPath)) {
						DropboxManager.getInstance(getActivity()).setPrefsName(storageOption.remoteId);
						DropboxManager.getInstance(getActivity()).initSession(getActivity());
					}
				}
				
				folderNameLayout.setVisibility(View.VISIBLE);
				selectedCloudName.setVisibility(View.GONE);
				label = storageOption.label;
				remoteId = storageOption.remoteId;
				currentFolder = null;
				DebugLog.printLine("folderSize: " + AppState.getInstance().getCloudFiles(getActivity()).size());
				// With a stored path deeper than the top folder, registerCallbacks(true) reloads
				// the current folder without popping it. Otherwise, the service is reset to its
				// starting folder and loaded from scratch.
				if (getFolderList(getActivity()).size() > 2) {
					registerCallbacks(true);
				} else {

					DebugLog.printLine("label: " + storageOption.label);
					DebugLog.printLine("cloudType: " + storageOption.cloudType);

					folderNameLayout.setVisibility(View.INVISIBLE);
					selectedCloudName.setVisibility(View.VISIBLE);
					selectedCloudName.setText(storageOption.label);

					if (storageOption.cloudType == CloudType.DROPBOX) {
						DropboxManager.getInstance(getActivity()).setPrefsName(storageOption.remoteId);
						AppPreferences.getInstance(getActivity()).putString("current_dropbox_id", storageOption.remoteId);
						DropboxManager.getInstance(getActivity()).initSession(getActivity());
						CloudManager.getInstance(getActivity()).selectedIndex = 0;
						dropboxPath = "/";
					} else if (storageOption.cloudType == CloudType.GDRIVE) {
						CloudManager.getInstance(getActivity()).selectedIndex = 2;
						gdriveFolderId = "root";
						nextPageLink = null;
					} else if (storageOption.cloudType == CloudType.BOX) {
						CloudManager.getInstance(getActivity()).selectedIndex = 5;
						getActivity().getSharedPreferences("Box_Login_Preferences", 0)
								.edit()
								.putString("ConnectionName", storageOption.label)
								.commit();
						AppPreferences.getInstance(getActivity()).putString("current_box_id", storageOption.remoteId);
						boxFolderId = "0";
					} else if (storageOption.cloudType == CloudType.ONE_DRIVE) {
						CloudManager.getInstance(getActivity()).selectedIndex = 4;
						AppPreferences.getInstance(getActivity()).putString("current_onedrive_id", storageOption.remoteId);
						oneDriveFolderId = "/drive/root";
						oneDriveNextLink = null;
					}
					
					Type storageOptionType = storageOption.type;

					loadCurrentFolder();
				}
			} else if (storageOption.type == Type.INTERNAL || storageOption.type == Type.SD_CARD) {
				// Local storage uses service code -1. createLoadRequest then fills in only the
				// common fields, and currentFolder points at the configured path.
				CloudManager.getInstance(getActivity()).selectedIndex = -1;
				currentFolder = new File(storageOption.path);
				Type storageOptionType = storageOption.type;

				loadCurrentFolder();
			}
		}
	}

	/**
	 * Starts a first-page load of the folder chosen by selectedIndex and the folder fields.
	 * Without a network it does nothing, leaving the spinner and list as they were.
	 */
	void loadCurrentFolder() {
		if (IAnnotateUtils.isNetworkConnected(getActivity())) {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			files.clear();
			loadingProgressBar.setVisibility(View.VISIBLE);
			filesListView.setVisibility(View.GONE);
			noFileMessage.setVisibility(View.GONE);
			
			int cloudType = CloudManager.getInstance(getActivity()).selectedIndex;

			loadTask = new FileListTask(createLoadRequest(cloudType, getActivity()));
			loadTask.execute();
		}
	}

	@Override
	public final void onDestroy() {
		DebugLog.printLine();

		// Any load still in flight is cancelled and dropped before the fragment goes.
		if (loadTask != null) {
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
			loadTask = null;
		}
		// The bus subscriber is unregistered unless the host is a BaseActivity whose session is no
		// longer valid.
		if (!(getActivity() instanceof BaseActivity) || ((BaseActivity)getActivity()).isSessionValid()) {
			BusProvider.getBus().unregister(eventSubscriber);
		}

		super.onDestroy();
	}

	@Override
	public final String[] getCallbackKeys() {
		// Adds Update_Remote to the superclass keys so that onResponse receives it.
		String[] keys = IAnnotateUtils.concatArrays(super.getCallbackKeys(),
				new String[] { "Update_Remote" });
		return keys;
	}

	/**
	 * Calls popup.dismiss(), so showFolderPopup must have created the popup first.
	 */
	public void dismissPopup() {
		popup.dismiss();
	}
	
	@Override
	public boolean onBackPressed2() {
        DebugLog.printWarning();
		ArrayList<CloudFile> cloudFiles = getFolderList(getActivity());

		// Offline with an empty path, the method falls through: 0 is not 2, so it tries to go up,
		// and registerCallbacks then hands back to the host.
		if (!IAnnotateUtils.isNetworkConnected(getActivity())) {
			IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, getActivity());
			if (cloudFiles.size() != 0) {
				AppState.getInstance().searchQuery = "";
				AppState.getInstance().setStorageOption((StorageOption) null, getActivity());

				cloudFiles = getFolderList(getActivity());
				cloudFiles.clear();
				saveFolderList(getActivity(), cloudFiles);
				refreshHostActivity();
				return true;
			}
		}

		String currentDir = parentFolderText.getText().toString();
        DebugLog.printDebug();
		DebugLog.printDebug("CloudFolderSize: " + AppState.getInstance().getCloudFiles(getActivity()).size());

		if (cloudFiles != null && cloudFiles.size() != 2) {
			if (CloudManager.getInstance(getActivity()).hasSelection())
				registerCallbacks(false);

		} else {
			AppState.getInstance().searchQuery = "";
			AppState.getInstance().setStorageOption((StorageOption) null, getActivity());

			cloudFiles = getFolderList(getActivity());
			cloudFiles.clear();

			saveFolderList(getActivity(), cloudFiles);

			refreshHostActivity();
		}

		return true;
	}

}
