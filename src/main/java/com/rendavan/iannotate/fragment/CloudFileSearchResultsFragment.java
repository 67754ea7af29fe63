/*
 * Searches the user's connected cloud storages for files matching typed text, lists the results
 * and lets the user select and download them. Pressing Enter in the search box calls searchCloud,
 * which cancels any earlier SearchFileTask, clears old results and starts a new task over the
 * stored remote connections. cloudSearchListener appends each partial response to the inherited
 * fileList, re-sorts it by name and creates the adapter on first use; a completed response hides
 * the progress bar. Selection lives in each item's selected flag and is mirrored into
 * selectedFiles, which updateSelectionCount turns into the bottom bar's state. Download
 * completions and Box token refreshes arrive over the event bus, to which the fragment is
 * registered from onCreate until onDestroy.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.CloudFileBrowserActivity;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.adapter.CloudFileBrowserAdapter;
import com.rendavan.iannotate.cloud.CloudWrapper;
import com.rendavan.iannotate.cloud.SearchFileTask;
import com.rendavan.iannotate.dto.CloudSearchRequest;
import com.rendavan.iannotate.dto.CreateRemoteResponse;
import com.rendavan.iannotate.dto.ErrorMessage;
import com.rendavan.iannotate.dto.LoadFilesResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.CloudFileDownloadCompleted;
import com.rendavan.iannotate.eventbus.FileStateUpdateEvent;
import com.rendavan.iannotate.eventbus.SearchFileDownloadEvent;
import com.rendavan.iannotate.eventbus.UpdateBoxAccessTokenEvent;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.OnFileCheckedChangeListener;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class CloudFileSearchResultsFragment extends FileListFragment implements AdapterView.OnItemClickListener,
		OnFileLayoutSelectedListener, View.OnClickListener, OnFileCheckedChangeListener {

	private static final String TAG = CloudFileSearchResultsFragment.class.getSimpleName();

	private ListView searchResultsListView;
	private ProgressBar progressBar;
	private TextView emptyResultsTextview;

	private EditText searchTextView;

	private ImageView selectAllImageView;
	private TextView selectedFileCountText;
	private TextView importTextView;
	private ImageView closeImageView;

	private RelativeLayout selectionLayout;

	/**
	 * Non-folder items currently marked selected; rebuilt from the items' flags on check changes
	 * and by select-all, cleared on a new search or close, and iterated by downloadSelectedFiles.
	 */
	private ArrayList<IAnnotateFile> selectedFiles = new ArrayList<IAnnotateFile>();

	/**
	 * The one search in flight; it is cancelled and replaced before each new search, and cancelled
	 * on close and in onDestroy.
	 */
	private SearchFileTask searchTask;

	/**
	 * Next-page link from responses with cloud type 2; each such partial response overwrites it.
	 */
	private String nextGDPageLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its results, selection and running task, across configuration
		// changes; only the view is rebuilt, which is why onCreateView reattaches an existing
		// adapter.
		setRetainInstance(true);
		// Paired with unregister in onDestroy, so bus events reach the fragment for its whole
		// lifetime, even while its view is gone.
		BusProvider.getBus().register(this);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_file_search_results, container, false);
		AppLog.d(TAG, "onCreateView");
		searchResultsListView = (ListView) view.findViewById(R.id.file_search_results);
		emptyResultsTextview = (TextView) view.findViewById(R.id.file_not_found_textView);
		progressBar = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
		AppLog.d(TAG, "Tablet");
		searchTextView = (EditText) view.findViewById(R.id.searchFileEdittext);
		searchTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchTextView.setOnKeyListener(searchKeyListener);

		searchResultsListView.setOnItemClickListener(this);
		// The adapter is first built by the search listener; when a retained instance gets a new
		// view, reattaching it brings back the earlier results.
		if (adapter != null) {
			searchResultsListView.setAdapter(adapter);
		}

		selectAllImageView = (ImageView) view.findViewById(R.id.select_all_icon);
		selectedFileCountText = (TextView) view.findViewById(R.id.selected_file_count);
		importTextView = (TextView) view.findViewById(R.id.open_sel_file_textView);
		closeImageView = (ImageView) view.findViewById(R.id.close_view_imageButton);

		selectionLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		// The bottom selection bar starts hidden; updateSelectionCount shows it only once
		// something is selected.
		selectionLayout.setVisibility(View.GONE);

		selectAllImageView.setOnClickListener(this);
		importTextView.setOnClickListener(this);
		closeImageView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home pops this fragment off the back stack and hides the keyboard; the item is still
		// passed on to super.
		if (item.getItemId() == android.R.id.home) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
			getActivity().getSupportFragmentManager().popBackStack();
			Utils.hideSoftKeyboard(getActivity(), searchTextView.getWindowToken());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getBus().unregister(this);
		// Cancelling the running search here keeps its listener from updating views after the
		// fragment is destroyed.
		if (searchTask != null) {
			if (!searchTask.isCancelled()) {
				searchTask.cancel(true);
			}
			searchTask = null;
		}
	}

	@Override
	public void OnFileLayoutSelected(int position) {
		AppLog.d(TAG, "OnFileLayoutSelectedCalled");
		if (!Utils.isNetworkAvailable(getActivity())) {
			Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
			return;
		} else {

			IAnnotateFile iannotateFile = (IAnnotateFile) adapter.getItem(position);
			AppLog.e(TAG, "isFolder: " + iannotateFile.isFolder());
			AppLog.e(TAG, "CloudType: " + iannotateFile.getStorageType());

			FileStateUpdateEvent event = new FileStateUpdateEvent();
			event.iannotateFile = iannotateFile;
			BusProvider.getBus().post(event);
			onCloudFileClicked(iannotateFile);

		}
	}

	/** handle the search key click event */
	private View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
		/** the method is called, when user clicks any hardware buttons of the phone while editing the EditText */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;

			/** identify enter key code and key action to perform the search task */
			AppLog.d(TAG, "keyCode: " + keyCode);
			// Reacting only to the key-up of Enter gives one search per press instead of one for
			// down and one for up; Enter is consumed even when the trimmed text is empty, in which
			// case nothing is searched.
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
				handled = true;
				if (!TextUtils.isEmpty(searchTextView.getText().toString().trim())) {
					searchCloud();
					Utils.hideSoftKeyboard(getActivity(), searchTextView.getWindowToken());
				}
			}
			return handled;
		}
	};

	/**
	 * Call the background thread to fetch the search result. Post the result to display in the fragment
	 * */
	private void searchCloud() {
		// Cancelling the earlier task first leaves at most one search running at a time.
		if (searchTask != null) {
			if (!searchTask.isCancelled()) {
				searchTask.cancel(true);
			}
			searchTask = null;
		}
		progressBar.setVisibility(View.VISIBLE);
		CloudSearchRequest cloudSearchRequest = new CloudSearchRequest(CloudSearchRequest.REQUEST_NAME);
		cloudSearchRequest.setSearchText(searchTextView.getText().toString().trim());
		// The connections come from the object stored under "remote_connections", the same list
		// onRequestCompleted rewrites after a token refresh.
		@SuppressWarnings("unchecked")
		ArrayList<Remote> remoteConnectionList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(),
				"remote_connections");
		cloudSearchRequest.setRemoteConnectionList(remoteConnectionList);
		searchTask = new SearchFileTask(getActivity(), cloudSearchRequest, cloudSearchListener);
		searchTask.execute();

		// Old results and selection are cleared so the new search's batches start from an empty
		// list; updateSelectionCount then hides the bottom bar because nothing is selected.
		selectedFiles.clear();
		fileList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateSelectionCount();
	}

	/**
	 * listener interface, invoked with search results or errors from the cloud sources
	 * */
	private CloudWrapper.OnCloudFileSearchListener cloudSearchListener = new CloudWrapper.OnCloudFileSearchListener() {

		@Override
		public void onSearchCompleted(BaseResponse response) {

			AppLog.d(TAG, "response: " + response);

			// Every error shows the no-network toast, and the list or the empty text is shown
			// depending on whether earlier batches already gave results; only error code 100 also
			// hides the progress bar and cancels the task, while other errors leave the search
			// running.
			if (response instanceof ErrorMessage) {
				Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
				if (fileList.isEmpty()) {
					searchResultsListView.setVisibility(View.GONE);
					emptyResultsTextview.setVisibility(View.VISIBLE);
				} else {
					searchResultsListView.setVisibility(View.VISIBLE);
					emptyResultsTextview.setVisibility(View.GONE);
				}
				if (((ErrorMessage) response).getErrorCode() == 100) {
					progressBar.setVisibility(View.GONE);
					searchTask.cancel(true);
				}
				return;
			}

			LoadFilesResponse loadFilesResponse = (LoadFilesResponse) response;

			// One search yields several responses: partial ones carrying files, which are
			// appended, and a final one marked completed, which only hides the progress bar and
			// picks between list and empty text.
			if (loadFilesResponse.isSearchCompleted()) {
				progressBar.setVisibility(View.GONE);

				if (fileList.isEmpty()) {
					searchResultsListView.setVisibility(View.GONE);
					emptyResultsTextview.setVisibility(View.VISIBLE);
				} else {
					searchResultsListView.setVisibility(View.VISIBLE);
					emptyResultsTextview.setVisibility(View.GONE);
				}
			} else {

				// cloud type 2 pages its results
				if (loadFilesResponse.getCloudType() == 2) {
					nextGDPageLink = ((LoadFilesResponse) response).getNextPageLink();
				}
				AppLog.e(TAG, "CloudType: " + loadFilesResponse.getCloudType());

				ArrayList<IAnnotateFile> pdfList = loadFilesResponse.getFileList();
				// Each batch is appended and the whole list re-sorted case-insensitively by name,
				// so results from different clouds interleave; for example "beta.pdf" from one
				// batch and "Alpha.pdf" from a later one end up with Alpha.pdf first.
				fileList.addAll(pdfList);
				sortByAlphabets();

				AppLog.e(TAG, "fileList.size: " + fileList.size());

				// The adapter wraps the same fileList object, so later batches need only addAll
				// and notifyDataSetChanged; it is built without pagination.
				if (adapter == null) {
					boolean needPaginaion = false;
					adapter = new CloudFileBrowserAdapter(getActivity(), fileList, needPaginaion, true, false);
					((CloudFileBrowserAdapter) adapter).setOnFileLayoutSelectedListener(CloudFileSearchResultsFragment.this);
					((CloudFileBrowserAdapter) adapter).setOnFileCheckedChangeListener(CloudFileSearchResultsFragment.this);
					searchResultsListView.setAdapter(adapter);
				}
				updateSelectionCount();
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Subscribe
	public void onCloudFileDownloadComplete(CloudFileDownloadCompleted event) {

		IAnnotateFile mIAnnotateFile = event.iAnnotateFile;
		AppLog.e(TAG, "iAnnotateFile: " + mIAnnotateFile);
		if (mIAnnotateFile != null) {
			// A Dropbox result is matched by cloud path in the shared Model map; if the path is
			// absent nothing is updated, though the state-3 check below still runs.
			if (mIAnnotateFile instanceof DropboxFile) {

				DropboxFile dropboxFileItem = (DropboxFile) mIAnnotateFile;
				String cloudPath = dropboxFileItem.getCloudPath();
				AppLog.d(TAG, "Cloud Path " + cloudPath);
				AppLog.d(TAG, "errorOccurred: " + dropboxFileItem.isErrorOccured());
				LinkedHashMap<String, IAnnotateFile> dropBoxFileMap = Model.getInstance().getDropBoxFileMap();
				if (dropBoxFileMap.containsKey(cloudPath)) {
					AppLog.d(TAG, "File exist in map");
					IAnnotateFile iAnnotateFile = dropBoxFileMap.get(cloudPath);
					// On success the map's own instance takes the state, file, local path and
					// names from the event's item; on error only the event's item gets the new
					// state.
					if (!dropboxFileItem.isErrorOccured()) {
						((CloudFile) iAnnotateFile).setDownloadState(event.fileState);
						((CloudFile) iAnnotateFile).setFile(dropboxFileItem.getFile());
						((CloudFile) iAnnotateFile).setLocalPath(dropboxFileItem.getLocalPath());
						((DropboxFile) iAnnotateFile).setCloudPath(dropboxFileItem.getCloudPath());
						((DropboxFile) iAnnotateFile).setDropboxName(dropboxFileItem.getDropboxName());
						updatePdfList(event.fileState, (DropboxFile) iAnnotateFile);
					} else {
						((CloudFile) mIAnnotateFile).setDownloadState(event.fileState);
						updatePdfList(event.fileState, (DropboxFile) mIAnnotateFile);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (mIAnnotateFile instanceof GDFile || mIAnnotateFile instanceof BoxFileItem || mIAnnotateFile instanceof OneDriveFile) {
				updatePdfList(event.fileState, mIAnnotateFile);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			// State 3 ends the flow: if asked to, the downloaded file is posted as a
			// SearchFileDownloadEvent, and the host activity is then finished.
			if (event.fileState == 3) {
				AppLog.e(TAG, "NotifyFileBrowser: " + event.notifyFileBrowser);
				if (event.notifyFileBrowser) {
					SearchFileDownloadEvent downloadEvent = new SearchFileDownloadEvent();
					downloadEvent.cloudFile = (CloudFile) mIAnnotateFile;
					BusProvider.getBus().post(downloadEvent);
				}
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The icon's selected flag decides the toggle; the bottom bar is shown or hidden before
		// the items are marked.
		if (v == selectAllImageView) {
			AppLog.e(TAG, "isSelected: " + selectAllImageView.isSelected());
			if (selectAllImageView.isSelected()) {
				selectAllImageView.setSelected(false);
				selectionLayout.setVisibility(View.GONE);
				doSelectDeSelect(false);
			} else {
				selectAllImageView.setSelected(true);
				selectionLayout.setVisibility(View.VISIBLE);
				doSelectDeSelect(true);
			}
		} else if (v == importTextView) {
			downloadSelectedFiles();
		} else if (v == closeImageView) {
			// Close clears text, results and selection, cancels the search, then asks the host
			// activity to go back or close the export, depending on its type.
			searchTextView.setText("");
			fileList.clear();
			selectedFiles.clear();
			updateSelectionCount();
			if (searchTask != null) {
				if (!searchTask.isCancelled()) {
					searchTask.cancel(true);
					progressBar.setVisibility(View.GONE);
				}
				searchTask = null;
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (getActivity() instanceof CloudFileBrowserActivity) {
				((CloudFileBrowserActivity) getActivity()).handleBack();
			} else if (getActivity() instanceof ExportActivity) {
				((ExportActivity) getActivity()).closeExport();
			}
		}
	}

	private void doSelectDeSelect(boolean isSelectAll) {
		// With no results this does nothing. Selecting marks only non-folders and rebuilds
		// selectedFiles from them; deselecting clears the flag on every item, folders included.
		if (fileList != null && fileList.size() != 0) {
			int visibility = View.GONE;
			if (isSelectAll) {
				selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);
				visibility = View.VISIBLE;
				selectedFiles.clear();
				for (int i = 0; i < fileList.size(); i++) {
					IAnnotateFile iannotateFile = (IAnnotateFile) fileList.get(i);
					AppLog.e(TAG, "isFolder: " + iannotateFile.isFolder());
					if (!iannotateFile.isFolder()) {
						iannotateFile.setSelected(true);
						selectedFiles.add(iannotateFile);
					}
				}

			} else {
				selectAllImageView.setImageResource(R.drawable.btn_tickmark_normal);
				selectedFiles.clear();
				visibility = View.GONE;
				for (int i = 0; i < fileList.size(); i++) {
					IAnnotateFile iannotateFile = (IAnnotateFile) fileList.get(i);
					iannotateFile.setSelected(false);
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The import action is shown after select-all even if every result is a folder and the
			// count reads zero.
			importTextView.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
			selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
		}
	}

	private void downloadSelectedFiles() {
		AppLog.e(TAG, "downloadSelectedFiles: " + selectedFiles.size());
		// The network is checked once; each selected file is then passed to onCloudFileClicked in
		// selection order.
		if (!Utils.isNetworkAvailable(getActivity())) {
			Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
			return;
		}
		for (IAnnotateFile iannotateFile : selectedFiles) {
			AppLog.e(TAG, "download started");
			onCloudFileClicked(iannotateFile);
		}
	}

	private boolean validateSelectedFiles() {
		// True only when every selected file's type is exactly "PDF", compared case-sensitively;
		// an empty selection counts as valid.
		boolean isValid = true;
		for (IAnnotateFile iannotateFile : selectedFiles) {
			if (!iannotateFile.getFileType().equals("PDF")) {
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	/**
	 * display the selected file information in the bottom bar
	 */
	private String getFilesSeletedCountMessage(int filecount) {
		// Sets the count text's color as a side effect: orange when one or more files are
		// selected, grey at zero.
		if (filecount > 0) {
			selectedFileCountText.setTextColor(getResources().getColor(R.color.orange));
		} else {
			selectedFileCountText.setTextColor(getResources().getColor(R.color.grey));
		}

		return getString(R.string.cloud_no_of_files_selected, filecount);
	}

	@Override
	public void OnFileCheckedChange(IAnnotateFile fileItem, boolean selected) {
		// The arguments are not used: the selection is rebuilt from every non-folder item's flag,
		// so it matches the list whichever item changed.
		selectedFiles.clear();
		for (int i = 0; i < fileList.size(); i++) {
			IAnnotateFile iAnnotateFile = fileList.get(i);
			if (!iAnnotateFile.isFolder()) {
				if (iAnnotateFile.isSelected()) {
					selectedFiles.add(iAnnotateFile);
				}
			}
		}
		// This color is reset by updateSelectionCount, which sets it again from the count.
		selectedFileCountText.setTextColor(getResources().getColor(R.color.orange));
		updateSelectionCount();
		adapter.notifyDataSetChanged();
	}

	private void updateSelectionCount() {
		// The selection count is compared with the number of non-folder items. With three files
		// and one folder: three selected gives the all-selected icon, one gives the active icon,
		// and zero gives the normal icon with the bar hidden. With no files at all, 0 equals 0, so
		// the icon's selected flag is set even though the zero check then resets the image and
		// hides the bar.
		int visibility = View.INVISIBLE;
		selectAllImageView.setSelected(false);
		int filelistsize = getFileListSize();
		selectionLayout.setVisibility(View.VISIBLE);

		if (selectedFiles.size() == filelistsize) {
			selectAllImageView.setSelected(true);
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);
		} else if (selectedFiles.size() < filelistsize) {
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_active);
		}

		if (selectedFiles.size() == 0) {
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_normal);
			selectionLayout.setVisibility(View.GONE);
		}

		selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
		visibility = selectedFiles.size() > 0 ? View.VISIBLE : View.INVISIBLE;
		importTextView.setVisibility(visibility);
	}

	private int getFileListSize() {
		// Folders are not counted because they can never be selected.
		int count = 0;
		for (int i = 0; i < fileList.size(); i++) {
			IAnnotateFile iAnnotateFile = fileList.get(i);
			if (!iAnnotateFile.isFolder()) {
				count = count + 1;
			}
		}
		return count;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class SortFileName implements Comparator<IAnnotateFile> {

		@Override
		public int compare(IAnnotateFile f1, IAnnotateFile f2) {
			// Orders by name ignoring case, for example "alpha" before "Beta".
			return String.CASE_INSENSITIVE_ORDER.compare(f1.getName(), f2.getName());
		}
	}

	private void sortByAlphabets() {
		Collections.sort(fileList, new SortFileName());

	}

	@Override
	public String[] getRequestNames() {
		// Adds "Update_Remote" to the request names from the superclass; responses with that name
		// are handled in onRequestCompleted below.
		String[] requestNames = super.getRequestNames();
		String[] thisRequestNames = new String[] { "Update_Remote", };
		return Utils.joinArrays(requestNames, thisRequestNames);
	}

	@Subscribe
	public void OnUpdateBoxAccessTokenEvent(UpdateBoxAccessTokenEvent mUpdateBoxAccessTokenEvent) {
		// Passes the event's connection name, remote id and refresh token to
		// CloudWrapper.updateRemoteWithUser with the storage type "box".
		AppLog.e(TAG, "onUpdateBoxAccessTokenEvent");
		CloudWrapper.updateRemoteWithUser(getActivity(), mUpdateBoxAccessTokenEvent.connectionName, mUpdateBoxAccessTokenEvent.remoteId, "box",
				mUpdateBoxAccessTokenEvent.refreshToken);
	}

	@Override
	public void onRequestCompleted(Response response) {
		// The returned remote replaces the stored one with the same name but keeps the old one's
		// getObj value; for example with stored [A, B] and returned B, index is 1 and the list
		// becomes [A, new B]. A null remote is ignored, and the list is stored back even when no
		// name matched.
		if ("Update_Remote".equals(response.getName())) {
			CreateRemoteResponse createRemoteResponse = (CreateRemoteResponse) response;
			if (createRemoteResponse.isLoaded()) {
				Remote mRemote = createRemoteResponse.getRemote();
				if (mRemote == null) {
					return;
				}
				int index = -1;
				@SuppressWarnings("unchecked")
				ArrayList<Remote> remoteConnectionList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(), "remote_connections");
				for (Remote remote : remoteConnectionList) {
					if (mRemote.getName().equals(remote.getName())) {
						index = remoteConnectionList.indexOf(remote);
						break;
					}
				}
				if (index != -1) {
					mRemote.setObj(remoteConnectionList.get(index).getObj());
					remoteConnectionList.set(index, mRemote);
				}
				Utils.storeObject(getActivity(), "remote_connections", remoteConnectionList);
			}
		} else {
			// Responses with other names are handled by the superclass.
			super.onRequestCompleted(response);
		}
	}
}
