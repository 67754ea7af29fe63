package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.InternalConnectionsActivity;
import com.rendavan.iannotate.adapter.FileSelectionAdapter;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the internal storage for supported files by name.
 */
public final class FileSearchFragment2 extends CallbackFragment
		implements View.OnClickListener, OnPositionChangedListener {

	/**
	 * TAG for logging
	 */
	static final String TAG = null;

	/**
	 * Initialized at the beginning of search operation.
	 * this class is responsible for searching files.
	 */
	FileSearchTask searchTask;

	/**
	 * Separate RecyclerView to hold list of files matching search results
	 */
	RecyclerView resultsView;
	/**
	 * {@link android.widget.ProgressBar} instance wherein User gets 
	 * feedback about current operation 
	 */
	ProgressBar progressBar;

	/**
	 * the {@link android.widget.EditText} instance wherein User inputs various text for Search
	 */
	private EditText searchEditText;

	/**
	 * the {@link android.widget.TextView} instance to display message if No Files found matching 
	 * given search text
	 */
	TextView emptyTextView;

	/**
	 * A {@link android.widget.ImageView} instance to clear current given text,
	 * and useful to finish SearchUI, after clearing. once again it becomes normal mode
	 */
	private ImageView closeButton;

	/**
	 * FileSelectionAdapter instance to hold search results
	 */
	FileSelectionAdapter adapter;

	/**
	 * List populated by search
	 */
	List results = new ArrayList<>();

	/**
	 * List of selected items, cleared together with the results
	 */
	List selectedItems = new ArrayList<>();

	/**
	 * String Argument which hold various text given by User which is taken from {@link #searchEditText}
	 */
	static String lastSearchedText = "";

	/**
	 * Receives session events from the event bus
	 */
	private final SessionEventHandler sessionHandler = new SessionEventHandler(FileSearchFragment2.this);
	/**
	 * helps us to filter OUT directory named Android.
	 */
	private String excludedDirPath;

	/**
	 * {@link android.text.TextWatcher} instance which gives us callback on various events on 
	 * {@link android.text.Editable} i.e user inputs various text in time 
	 */
	private TextWatcher textWatcher = new SearchTextWatcher3(this);

	/**
	 * will look for files recursively
	 * 
	 * @param root
	 *            root directory for searching
	 * @param searchedString
	 *            the search string
	 * @param results
	 *            the list of search results
	 */
	void searchFiles(File root, String searchedString, List results) {
		// listFiles() gives null for a path that is not a readable directory, so such a root adds
		// nothing to the results.
		if (root.listFiles() != null) {
			for (File sub : root.listFiles()) {
				if (sub.isDirectory()) {
					/** not in Android Folder ? **/
					if (!sub.getAbsolutePath().equals(excludedDirPath)) {
						// Only the one folder whose absolute path equals excludedDirPath is
						// skipped; every other subdirectory is searched with no depth limit.
						searchFiles(sub, searchedString, results);
					}
				} else {
					String fileName = sub.getName();
					new StringBuilder("fileName: ").append(fileName.toLowerCase());
					DebugLog.debug();
					// The extension is the text after the last dot, so "notes.v2.pdf" gives "pdf".
					// A name with no dot has lastIndexOf -1, so the whole name becomes the
					// extension.
					String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
					if (fileName.contains(".")) {
						// Only the last extension is stripped, so "notes.v2.pdf" is matched as
						// "notes.v2". The query is matched case-insensitively and never against
						// the extension.
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
					}
					/** add only if it is supported one **/
					if (CloudManager.SUPPORTED_EXTENSIONS.contains(extension.toUpperCase())) {
						/** now check for searched string **/
						if (fileName.toLowerCase().contains(searchedString.toLowerCase())) {
							// The item keeps the full name with its extension, though matching
							// used the stripped name. File type is stored upper case, so callers
							// compare against "PDF".
							FileItem item = new FileItem();
							item.setFile(sub);
							item.setName(sub.getName());
							item.setSize(sub.length());
							item.setFileType(extension.toUpperCase());
							item.setPath(sub.getAbsolutePath());
							results.add(item);
						}
					}
				}
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		return inflator.inflate(R.layout.fr_file_search_results, container, false);
	}

	@Override
	public final void onAttach(Activity activity) {
		// If the host does not implement FilesSelectedListener, openListener stays null and
		// selections are ignored in onPositionChanged.
		if (activity instanceof FilesSelectedListener)
			openListener = (FilesSelectedListener) activity;

		super.onAttach(activity);
	}

	/**
	 * receives the files chosen from the search results
	 */
	private FilesSelectedListener openListener;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isFinishing() is true nothing is set up, including the bus registration below.
		if (!getActivity().isFinishing()) {
			setRetainInstance(true);

			// This registration is paired with the conditional unregister in onDestroy().
			BusProvider.getBus().register(sessionHandler);

			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

			setHasOptionsMenu(true);
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!getActivity().isFinishing()) {
			/** List of results **/
			resultsView = (RecyclerView) view.findViewById(R.id.file_search_results);

			/** TextView to show when no file are found **/
			emptyTextView = (TextView) view.findViewById(R.id.file_not_found_textView);

			/** bar that shows up when doing some IO work **/
			progressBar = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);

			/** EdittextView that holds the search text **/
			searchEditText = (EditText) view.findViewById(R.id.searchFileEdittext);
			searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// Every text change goes to SearchTextWatcher3, which may start a full storage scan.
			searchEditText.addTextChangedListener(textWatcher);

			/**
			 * when this button is pressed search ends and the fragment is
			 * removed from screen;
			 **/
			closeButton = (ImageView) view.findViewById(R.id.close_view_imageButton);
			closeButton.setOnClickListener(this);

			/** adapter for showing the search results **/
			adapter = new FileSelectionAdapter(getActivity(), results);
			// Taps on results come back through onPositionChanged.
			adapter.listener = this;
			resultsView.setAdapter(adapter);

			if (IAnnotateUtils.isTablet(getActivity())) {
				resultsView.setLayoutManager(new android.support.v7.widget.GridLayoutManager(getActivity(), 2));
			} else {
				LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				resultsView.setLayoutManager(layoutManager);
			}
			// This replaces the IME_ACTION_SEARCH set above, because the last setImeOptions call
			// wins.
			searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			File file = new File(StorageOption.getInternalDirectoryPath());
			// For example, internal path "/x" gives "/x/Android". searchFiles compares paths
			// exactly, so only that folder is excluded, not deeper folders named Android.
			excludedDirPath = new File(file.getAbsoluteFile() + "/Android").getAbsolutePath();
			// lastSearchedText is static and shared by every instance. Resetting it means the
			// first text typed differs from it and starts a search.
			lastSearchedText = "";
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			getActivity().getSupportFragmentManager().popBackStack();
			IAnnotateUtils.hideKeyboard(getActivity(), searchEditText.getWindowToken());
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * when an item is selected, it is sent to the listener
	 */
	@Override
	public final void onPositionChanged(int selectedPosition) {
		List itemsToOpen = new ArrayList<>();
		FileItem item = adapter.getFile(selectedPosition);
		adapter.notifyDataSetChanged();
		// PDFs open without network once the path and content pass the checks. Any other type
		// needs a connection.
		if (item.getFileType().equals("PDF")) {
			if (TextUtils.isEmpty(item.getPath()) || IAnnotateUtils.isPdfEmpty(item.getPath())) {
				IAnnotateUtils.showToast(String.format(getString(R.string.alert_invalid_pdf_with_name), item.getName()),
						getActivity());
				return;
			}
			itemsToOpen.add(item);
		} else {
			if (!IAnnotateUtils.isNetworkConnected(getActivity()) && !item.getFileType().equals("PDF")) {
				IAnnotateUtils.showShortToastResource(R.string.need_network_connection_non_pdf, getActivity());
				return;
			} else {
				itemsToOpen.add(item);
			}
		}
		// At this point itemsToOpen holds exactly one item. It is a list because the listener
		// takes a list.
		if (!itemsToOpen.isEmpty() && openListener != null) {
			openListener.onFilesSelected(itemsToOpen);
		}
	}

	@Override
	public final void onClick(View v) {
		// setText("") runs the watcher first. If the last text was not empty, the watcher starts a
		// new task, and the cancel below targets that task.
		if (v == closeButton) {
			searchEditText.setText("");
			results.clear();
			selectedItems.clear();
			if (searchTask != null) {
				// An already cancelled task is only dropped. The progress bar is hidden only when
				// the task is cancelled here.
				if (searchTask.isCancelled())
					;
				else {
					searchTask.cancel(true);
					progressBar.setVisibility(View.GONE);
				}
				searchTask = null;
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			InternalConnectionsActivity activity = (InternalConnectionsActivity) getActivity();
			CallbackFragment currentFragment = (CallbackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
			new StringBuilder("CurrentFragment: ").append(currentFragment);
			DebugLog.debug();
			int count = activity.getSupportFragmentManager().getBackStackEntryCount();
			DebugLog.debug();
			// Above zero, the keyboard is hidden before popping. At zero, the activity finishes
			// instead.
			if (count > 0) {
				IAnnotateUtils.hideKeyboard(activity, activity.inputView.getWindowToken());
				activity.getSupportFragmentManager().popBackStack();
			} else {
				activity.finish();
			}
		}
	}

	@Override
	public final void onDestroy() {
		DebugLog.trace();
		// Any search still running is cancelled before teardown continues.
		if (searchTask != null) {
			if (searchTask.isCancelled())
				;
			else {
				searchTask.cancel(true);
			}
			searchTask = null;
		}

		// The handler is unregistered unless the host is a BaseActivity with an invalid session.
		if (!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isSessionValid()) {
			BusProvider.getBus().unregister(sessionHandler);
		}
		super.onDestroy();
	}
}
