/*
 * Lists supported documents found in device or SD-card storage and lets the user open one, or
 * select several and import them. A non-PDF file that has no converted PDF is sent to a conversion
 * service first. onViewCreated picks the root directory from the "StorageOption" argument and
 * starts GetFileTask. That task walks the tree on a background thread into taskFileList, sorts it
 * by the saved "sort_type" preference, and copies it into fileList, the list the adapter shows.
 * Tap, checkbox, select-all and import handlers read and update fileList and selectedFiles.
 * Conversion results come back over the Otto bus through EventBusListener, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.rendavan.iannotate.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.adapter.InternalFileBrowserAdapter;
import com.rendavan.iannotate.cloud.CloudWrapper;
import com.rendavan.iannotate.dto.FileConversionRequest;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.FileConversionCompleted;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.OnFileCheckedChangeListener;
import com.rendavan.iannotate.service.CloudFileDownloadService;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.Utils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself with the adapter for both row taps and checkbox changes, and handles the
 * search, select-all and import clicks.
 */
public class InternalFileBrowserFragment extends BaseFragment implements OnFileCheckedChangeListener,
		OnFileLayoutSelectedListener, View.OnClickListener {

	private static final String TAG = null;

	protected ProgressBar loadingProgressBar;

	private ImageView searchImageView;
	private ListView fileBrowserListview;
	/**
	 * Root of the scan; set by loadFromSdCard or loadFromDevice before the task starts, and read
	 * by doInBackground.
	 */
	private File currentDir;

	/**
	 * Set only in loadFromDevice; while it is null, walkdir's equals check never matches, so no
	 * directory is skipped.
	 */
	private String appDirPath;

	private ImageView selectAllImageView;
	private TextView selectedFileCountText;
	private LinearLayout importLayout;

	/**
	 * Each load cancels the previous task before starting a new one, and onDestroy cancels it too.
	 */
	private GetFileTask getFileTask;

	/**
	 * Shared with the adapter and always refilled in place with clear and addAll, so the adapter
	 * keeps seeing the same list object.
	 */
	private List<FileItem> fileList = new ArrayList<FileItem>();
	/**
	 * Filled in doInBackground and returned to onPostExecute, which copies it into fileList on the
	 * UI thread.
	 */
	private List<FileItem> taskFileList = new ArrayList<FileItem>();

	/**
	 * Rebuilt from fileList on every checkbox change and on select-all; the import button acts on
	 * exactly this list.
	 */
	private List<FileItem> selectedFiles = new ArrayList<FileItem>();
	private InternalFileBrowserAdapter adapter;

	private FileSelectListener fileSelectListener;
	private EventBusListener eventBusListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBusListener = new EventBusListener();
		// Registered for the fragment's whole lifetime, not just while the view exists, so
		// conversion events still arrive while the view is gone.
		BusProvider.getBus().register(eventBusListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_internal_file_browser, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fileBrowserListview = (ListView) view.findViewById(R.id.files_listview);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
		searchImageView = (ImageView) view.findViewById(R.id.file_search_button);
		selectAllImageView = (ImageView) view.findViewById(R.id.select_all_icon);
		selectedFileCountText = (TextView) view.findViewById(R.id.selected_file_count);
		importLayout = (LinearLayout) view.findViewById(R.id.import_layout);

		adapter = new InternalFileBrowserAdapter(getActivity(), fileList);
		adapter.setOnFileCheckedChangeListener(this);
		adapter.setOnFileLayoutSelectedListener(this);
		fileBrowserListview.setAdapter(adapter);
		// Missing arguments, a missing option or a null path fall back to the device scan; only an
		// exact match with the SD-card root path picks the SD card.
		StorageOption storageOption = getArguments() == null ? null : (StorageOption) getArguments().getSerializable("StorageOption");
		if (storageOption != null && storageOption.path != null && storageOption.path.equals(StorageOption.getSDcardDirectoryPath()))
			loadFromSdCard();
		else
			loadFromDevice();
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchImageView.setOnClickListener(this);
		selectAllImageView.setOnClickListener(this);
		importLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().invalidateOptionsMenu();
		ActionBar bar = getActivity().getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.cloud_action_bar_bg));
		bar.setTitle(Utils.getActionBarTitle(getActivity(), getString(R.string.get_file_from_device)));
	}

	@Override
	public void onAttach(Activity activity) {
		// An activity that does not implement FileSelectListener leaves the listener null, so
		// opening and importing files then do nothing.
		if (activity instanceof FileSelectListener) {
			fileSelectListener = (FileSelectListener) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void OnFileLayoutSelected(int position) {

		List<IAnnotateFile> sessionFiles = new ArrayList<IAnnotateFile>();
		FileItem selectedFile = (FileItem) adapter.getItem(position);
		// A non-PDF with no converted PDF path must be converted; anything else, a PDF or a file
		// whose sidecar PDF was found, is checked and opened directly.
		if ((!selectedFile.getFileType().equals("PDF")) && TextUtils.isEmpty(selectedFile.getPdfFilePath())) {
			if (Utils.isNetworkAvailable(getActivity()) || selectedFile.getFileType().equals("PDF")) {
				// Recording the path as in progress makes a later rescan mark the file with state
				// 2 instead of looking for a sidecar PDF.
				Utils.addConversionProgressFile(selectedFile.getPath());
				selectedFile.setFileConvertState(2);
				adapter.notifyDataSetChanged();

				if (Utils.isImageFile(selectedFile.getFileType())) {
					// For image files, the resized bitmap's height and width are stored on the
					// item before it goes into the request.
					Bitmap bitmap = Utils.resizeImage(getActivity(), Uri.fromFile(new File(selectedFile.getPath())), selectedFile.getPath());
					selectedFile.setBitmapHeight(bitmap.getHeight());
					selectedFile.setBitmapWidth(bitmap.getWidth());
				}

				FileConversionRequest request = new FileConversionRequest();
				request.setFileItem(selectedFile);
				startDownloadService(selectedFile.getStorageType(), request);

			} else {
				Utils.displayShortToast(R.string.need_network_connection_non_pdf, getActivity());
			}
		} else {
			// The file opens only if its PDF passes the corruption check; otherwise a toast names
			// the file.
			if (!Utils.isCurrupted(getActivity(), selectedFile.getPdfFilePath())) {
				Model.getInstance().setSessionFile(selectedFile);
				sessionFiles.add(selectedFile);
				if (fileSelectListener != null) {
					fileSelectListener.onFileSelect(sessionFiles);
				}
			} else {
				String corruptedMessage = String.format(getString(R.string.alert_invalid_pdf_with_name), selectedFile.getName());
				Utils.displayLongToast(corruptedMessage, getActivity());
			}
		}
	}

	@Override
	public void OnFileCheckedChange(IAnnotateFile fileItem, boolean selected) {
		// Rebuilds the selection from every item's selected flag instead of applying only the
		// changed item, so selectedFiles always mirrors the adapter; both arguments go unused.
		selectedFiles.clear();
		for (int i = 0; i < fileList.size(); i++) {
			IAnnotateFile iAnnotateFile = fileList.get(i);
			if (!iAnnotateFile.isFolder() && iAnnotateFile.isSelected()) {
				selectedFiles.add((FileItem) iAnnotateFile);
			}
		}
		selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
		selectedFileCountText.setTextColor(getResources().getColor(R.color.orange));
		updateSelectionCount();
		adapter.notifyDataSetChanged();
	}

	private void loadFromSdCard() {
		currentDir = new File(StorageOption.getSDcardDirectoryPath());
		fileList.clear();
		// cancel(true) means the old task's onPostExecute is not run, so its results never replace
		// the list shown by the new load.
		if (getFileTask != null) {
			getFileTask.cancel(true);
		}
		getFileTask = new GetFileTask();
		getFileTask.execute();
	}

	private void loadFromDevice() {
		currentDir = new File(StorageOption.getInternalDirectoryPath());
		// For example, the root "/storage/emulated/0" gives "/storage/emulated/0/Android", the
		// directory walkdir skips.
		appDirPath = new File(currentDir.getAbsoluteFile() + "/Android").getAbsolutePath();
		AppLog.d(TAG, "currentDir: " + currentDir.getAbsolutePath());
		AppLog.d(TAG, "systemDirPath: " + appDirPath);

		fileList.clear();
		if (getFileTask != null) {
			getFileTask.cancel(true);
		}
		getFileTask = new GetFileTask();
		getFileTask.execute();
	}

	private class GetFileTask extends AsyncTask<Void, Void, List<FileItem>> {
		private String sortType;
		private String byAlphabetical;
		private String byFilesize;

		/**
		 * Reads the preference and string resources on the UI thread before the background work,
		 * and shows the progress bar in place of the list until onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sortType = AppPreferences.getInstance(getActivity()).getString(
					"sort_type");
			byAlphabetical = getString(R.string.by_alphabetical);
			byFilesize = getString(R.string.by_filesize);
			loadingProgressBar.setVisibility(View.VISIBLE);
			fileBrowserListview.setVisibility(View.GONE);
		}

		@Override
		protected List<FileItem> doInBackground(Void... params) {
			// Cleared first so that a rerun does not append to the previous results.
			taskFileList.clear();
			if (currentDir != null) {
				walkdir(currentDir);
			}
			// A null preference sorts alphabetically; a value that matches neither label leaves
			// the list in directory-walk order.
			if (sortType == null && TextUtils.isEmpty(sortType)) {
				sortByAlphabets(taskFileList);
			} else if (sortType.equals(byAlphabetical)) {
				sortByAlphabets(taskFileList);
			} else if (sortType.equals(byFilesize)) {
				sortBySize(taskFileList);
			}
			return taskFileList;
		}

		@Override
		protected void onPostExecute(List<FileItem> result) {
			// Runs on the UI thread; the list is cleared and refilled rather than reassigned so
			// the adapter's reference stays valid.
			fileList.clear();
			fileList.addAll(result);
			loadingProgressBar.setVisibility(View.GONE);
			fileBrowserListview.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recurses depth-first into every subdirectory except appDirPath and appends one FileItem per
	 * file whose extension is in CloudWrapper.fileFormats; directories themselves are never added.
	 * A directory whose listFiles returns null is skipped.
	 */
	public void walkdir(File dir) {

		File[] listFile = dir.listFiles();

		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					// skip the "Android" app data directory
					if (listFile[i].getAbsolutePath().equals(appDirPath)) {
						continue;
					} else {
						walkdir(listFile[i]);
					}

				} else {
					String fileName = listFile[i].getName();
					// The extension is the text after the last dot: "report.docx" gives "docx",
					// checked as "DOCX". A name with no dot yields the whole name, because
					// lastIndexOf returns -1.
					String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
					if (CloudWrapper.fileFormats.contains(type.toUpperCase())) {
						FileItem fi = new FileItem();
						File file = listFile[i];
						fi.setFile(file);
						fi.setName(file.getName());
						fi.setSize(file.length());
						fi.setFileType(type.toUpperCase());
						fi.setPath(file.getAbsolutePath());
						// Conversion state: a PDF points at itself; a file still converting gets
						// 2; a file with a sibling "<path>.pdf", such as "/x/report.docx.pdf",
						// gets 3 and that path; any other file gets 1.
						if (type.equalsIgnoreCase("PDF")) {
							fi.setPdfFilePath(file.getAbsolutePath());
						} else if (Utils.isInFileConversionProgress(file.getAbsolutePath())) {
							fi.setFileConvertState(2);
						} else {
							String pdfFilePath = file.getAbsolutePath() + ".pdf";
							File pdfFile = new File(pdfFilePath);
							if (pdfFile.exists()) {
								fi.setFileConvertState(3);
								fi.setPdfFilePath(pdfFilePath);
							} else {
								fi.setFileConvertState(1);
							}
						}
						taskFileList.add(fi);
					}
				}
			}
		}
	}

	/**
	 * Case-insensitive name order, so "apple.pdf" sorts before "Banana.pdf".
	 */
	public class SortFileName implements Comparator<FileItem> {
		public int compare(FileItem f1, FileItem f2) {
			return String.CASE_INSENSITIVE_ORDER.compare(f1.getName(), f2.getName());
		}
	}

	public class SortFolder implements Comparator<FileItem> {
		public int compare(FileItem f1, FileItem f2) {
			// Orders directories before files and returns 0 when both items are the same kind.
			return (f1.getFile().isDirectory() == f2.getFile().isDirectory()) ? 0
					: (f1.getFile().isDirectory() && !f2.getFile().isDirectory()) ? -1 : 1;
		}
	}

	private void sortByAlphabets(List<FileItem> filesList) {
		// Collections.sort is stable, so the second pass by folder keeps the name order within
		// each group; since walkdir adds only files, the name order stands.
		Collections.sort(filesList, new SortFileName());
		Collections.sort(filesList, new SortFolder());
	}

	class SortFileSize implements Comparator<FileItem> {
		public int compare(FileItem file1, FileItem file2) {

			// Ascending by size, smallest file first.
			return file1.getSize().compareTo(file2.getSize());
		}
	};

	private void sortBySize(List<FileItem> filesList) {
		Collections.sort(filesList, new SortFileSize());
		Collections.sort(filesList, new SortFolder());
	}

	@Override
	public void onClick(View v) {
		if (v == searchImageView) {
			InternalSearchResultsFragment searchFragment = new InternalSearchResultsFragment();
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, searchFragment).addToBackStack("").commit();
		} else if (v == selectAllImageView) {
			AppLog.e(TAG, "isSelected: " + selectAllImageView.isSelected());
			// On an empty list the select-all toggle does nothing.
			if (fileList != null && !fileList.isEmpty()) {
				if (selectAllImageView.isSelected()) {
					importLayout.setVisibility(View.INVISIBLE);
					selectAllImageView.setSelected(false);
					doSelectDeSelect(false);
				} else {
					importLayout.setVisibility(View.VISIBLE);
					selectAllImageView.setSelected(true);
					doSelectDeSelect(true);
				}
			}
		} else if (v == importLayout) {
			if (Utils.isNetworkAvailable(getActivity())) {
				List<IAnnotateFile> sessionFiles = new ArrayList<IAnnotateFile>();
				for (FileItem selectedFile : selectedFiles) {
					// Same test as in OnFileLayoutSelected: files that need conversion go to the
					// service, and the rest are opened together in one call.
					if (!selectedFile.getFileType().equals("PDF") && TextUtils.isEmpty(selectedFile.getPdfFilePath())) {
						Utils.addConversionProgressFile(selectedFile.getPath());
						selectedFile.setFileConvertState(2);
						if (Utils.isImageFile(selectedFile.getFileType())) {
							Bitmap bitmap = Utils.resizeImage(getActivity(), Uri.fromFile(new File(selectedFile.getPath())), selectedFile.getPath());
							selectedFile.setBitmapHeight(bitmap.getHeight());
							selectedFile.setBitmapWidth(bitmap.getWidth());
						}
						FileConversionRequest request = new FileConversionRequest();
						request.setFileItem(selectedFile);
						startDownloadService(selectedFile.getStorageType(), request);
					} else {
						sessionFiles.add(selectedFile);
					}
				}
				adapter.notifyDataSetChanged();
				if (!sessionFiles.isEmpty()) {
					if (fileSelectListener != null) {
						fileSelectListener.onFileSelect(sessionFiles);
					}

				}
			} else {
				// Offline, the whole import is refused with a toast if any selected file needs
				// conversion; otherwise every selected file is opened.
				boolean nonPdfFileAvailble = false;
				for (FileItem selectedFile : selectedFiles) {
					if (!selectedFile.getFileType().equals("PDF") && TextUtils.isEmpty(selectedFile.getPdfFilePath())) {
						nonPdfFileAvailble = true;
						break;
					}
				}
				if (nonPdfFileAvailble) {
					Utils.displayShortToast(R.string.need_network_connection_non_pdf, getActivity());
				} else {
					List<IAnnotateFile> sessionFiles = new ArrayList<IAnnotateFile>();
					for (FileItem selectedFile : selectedFiles) {
						sessionFiles.add(selectedFile);
					}
					adapter.notifyDataSetChanged();
					if (!sessionFiles.isEmpty()) {
						if (fileSelectListener != null) {
							fileSelectListener.onFileSelect(sessionFiles);
						}
					}
				}
			}
		}
	}

	/**
	 * Select-all marks only non-folder items and rebuilds selectedFiles from them; deselect clears
	 * the flag on every item and empties the selection.
	 */
	private void doSelectDeSelect(boolean isSelectAll) {
		if (isSelectAll) {
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);
			selectedFiles.clear();
			for (int i = 0; i < fileList.size(); i++) {
				FileItem iAnnotateFile = fileList.get(i);
				AppLog.e(TAG, "isFolder: " + iAnnotateFile.isFolder());
				if (!iAnnotateFile.isFolder()) {
					iAnnotateFile.setSelected(true);
					selectedFiles.add(iAnnotateFile);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_normal);
			selectedFiles.clear();
			for (int i = 0; i < fileList.size(); i++) {
				fileList.get(i).setSelected(false);
			}
			adapter.notifyDataSetChanged();
		}
		selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
	}

	/**
	 * Worked example with 5 items: 5 selected sets the select-all state and its icon, 3 selected
	 * shows the partial icon, and 0 hides the import button and shows the normal icon. The
	 * comparison works because fileList holds only files.
	 */
	private void updateSelectionCount() {
		selectAllImageView.setSelected(false);
		int fileListSize = fileList.size();
		importLayout.setVisibility(View.VISIBLE);
		if (selectedFiles.size() == fileListSize) {
			selectAllImageView.setSelected(true);
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);
		} else if (selectedFiles.size() < fileListSize) {
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_active);
		}

		if (selectedFiles.isEmpty()) {
			importLayout.setVisibility(View.INVISIBLE);
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_normal);
		}
		selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
	}

	/**
	 * Also sets the count's text colour as a side effect: orange for a nonzero count, grey for
	 * zero.
	 */
	private String getFilesSeletedCountMessage(int count) {
		if (count > 0) {
			selectedFileCountText.setTextColor(getResources().getColor(R.color.orange));
		} else {
			selectedFileCountText.setTextColor(getResources().getColor(R.color.grey));
		}
		return getString(R.string.cloud_no_of_files_selected, count);
	}

	/**
	 * Sends the storage type, the request, priority 2 and the SessionId read from the hosting
	 * activity's intent, or -1 if it has none.
	 */
	private void startDownloadService(int storageType, FileConversionRequest fileConversionRequest) {
		Intent serviceIntent = new Intent(getActivity(), CloudFileDownloadService.class);
		serviceIntent.putExtra("CloudStorageType", storageType);
		serviceIntent.putExtra("FileConversionRequest", fileConversionRequest);
		serviceIntent.putExtra("priority", 2);
		serviceIntent.putExtra("SessionId", getActivity().getIntent().getIntExtra("SessionId", -1));
		getActivity().startService(serviceIntent);
	}

	private class EventBusListener {
		@Subscribe
		public void onFileConversionComplete(FileConversionCompleted event) {
			// The item becomes state 3 when the completed item carries a PDF path; otherwise it
			// goes back to state 1.
			IAnnotateFile iAnnotateFile = event.iAnnotateFile;
			if (iAnnotateFile instanceof FileItem) {
				String pdfFilePath = ((FileItem) iAnnotateFile).getPdfFilePath();
				int conversionState = 1;
				if (!TextUtils.isEmpty(pdfFilePath)) {
					conversionState = 3;
				}
				updateFileList(iAnnotateFile, conversionState);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (conversionState == 3) {
					// A successful conversion finishes the hosting activity.
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Matches entries by path rather than by object identity, so every list entry with the
	 * converted file's path gets the new state.
	 */
	private void updateFileList(IAnnotateFile convertedFile, int conversionState) {
		for (IAnnotateFile iAnnotateFile : fileList) {
			if (iAnnotateFile instanceof FileItem) {
				if (((FileItem) iAnnotateFile).getPath().equals(((FileItem) convertedFile).getPath())) {
					((FileItem) iAnnotateFile).setFileConvertState(conversionState);
				}
			}
		}
	}

	public interface FileSelectListener {
		void onFileSelect(List<IAnnotateFile> IAnnotateFiles);
	}

	@Override
	public void onDestroy() {
		AppLog.e(TAG, "onDestroy");
		if (getFileTask != null) {
			// The task is cancelled and the reference cleared so the fragment no longer holds it.
			if (!getFileTask.isCancelled()) {
				getFileTask.cancel(true);
			}
			getFileTask = null;
		}
		// Pairs with the register call in onCreate; without it the bus would keep delivering
		// events to a destroyed fragment.
		BusProvider.getBus().unregister(eventBusListener);
		super.onDestroy();
	}

}
