/*
 * Searches internal storage for supported files whose base name contains the typed text, lists
 * them, and lets the user open or import them. Each text change starts a SearchFilesTask that
 * walks the directory tree off the UI thread, skipping the Android folder, and then refills
 * fileList on the UI thread. Checkbox changes rebuild selectedFiles. Import or a row tap either
 * hands ready PDFs to the host's FileSelectListener or starts CloudFileDownloadService with a
 * FileConversionRequest for each unconverted file. A bus listener is registered in onCreate and
 * unregistered in onDestroy; it applies FileConversionCompleted results to the list and finishes
 * the activity once a PDF path comes back.
 */
package com.rendavan.iannotate.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.InternalConnectionsActivity;
import com.rendavan.iannotate.adapter.InternalFileBrowserAdapter;
import com.rendavan.iannotate.cloud.CloudWrapper;
import com.rendavan.iannotate.dto.FileConversionRequest;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.FileConversionCompleted;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.OnFileCheckedChangeListener;
import android.os.AsyncTask;
import com.rendavan.iannotate.service.CloudFileDownloadService;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.Utils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as click listener for the select-all, import and close views, and receives per-row
 * checkbox and row-tap callbacks from the adapter.
 */
public class InternalSearchResultsFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnFileCheckedChangeListener,OnFileLayoutSelectedListener {
	private final static String TAG = null;
	private TextView emptyResultsTextview;
	private ListView searchResultsListView;
	private ProgressBar progressBar;
	private EditText searchTextView;
	private InternalFileBrowserAdapter adapter;
	/**
	 * Handed to the adapter once in onViewCreated; the code only clears and refills this list,
	 * never reassigns it, and each change is followed by notifyDataSetChanged.
	 */
	private List<FileItem> fileList = new ArrayList<FileItem>();
	/**
	 * Only the files that are not folders and are marked selected in fileList; the import button
	 * works from this list.
	 */
	private List<FileItem> selectedFiles = new ArrayList<FileItem>();
	/**
	 * Static, so all instances share it; onViewCreated resets it to "" so the first keystroke in a
	 * new view is not skipped as a duplicate.
	 */
	private static String lastSearchedText = "";
	private SearchFilesTask searchFilesTask;
	private ImageView selectAllImageView;
	private TextView importTextView;
	private TextView selectedFileCountText;
	private InternalFileBrowserFragment.FileSelectListener fileSelectListener;
	private ImageView closeImageView;
	private EventBusListener eventBusListener;
	/**
	 * Set in onViewCreated and read on the background thread by findFilesBeginsWithName, which
	 * does not descend into this directory.
	 */
	private String appDirPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fileList, selectedFiles and the running task across
		// configuration changes while the views are rebuilt.
		setRetainInstance(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(true);
		eventBusListener = new EventBusListener();
		// Must stay paired with the unregister call in onDestroy, or the bus keeps delivering
		// events to a dead fragment.
		BusProvider.getBus().register(eventBusListener);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_internal_search_results, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		searchResultsListView = (ListView) view
				.findViewById(R.id.file_search_results);
		emptyResultsTextview = (TextView) view
				.findViewById(R.id.file_not_found_textView);
		progressBar = (ProgressBar) view.findViewById(R.id.pbHeaderProgress);
		searchTextView = (EditText) view
				.findViewById(R.id.searchFileEdittext);
			searchTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchTextView.addTextChangedListener(searchKeyListener);
			searchResultsListView.setOnItemClickListener(this);
			selectAllImageView=(ImageView) view.findViewById(R.id.select_all_icon);
			selectedFileCountText=(TextView) view.findViewById(R.id.selected_file_count);
			importTextView=(TextView) view.findViewById(R.id.open_sel_file_textView);
			closeImageView=(ImageView) view.findViewById(R.id.close_view_imageButton);
			
			selectAllImageView.setOnClickListener(this);
			importTextView.setOnClickListener(this);
			closeImageView.setOnClickListener(this);
			
		// The adapter reports checkbox toggles to OnFileCheckedChange and row taps to
		// OnFileLayoutSelected.
		adapter = new InternalFileBrowserAdapter(getActivity(), fileList);
		adapter.setOnFileCheckedChangeListener(this);
		adapter.setOnFileLayoutSelectedListener(this);
			searchResultsListView.setAdapter(adapter);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
			searchTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			File mSDCardDirectory=new File(StorageOption.getInternalDirectoryPath());
			// For example, if the internal directory is /sdcard, appDirPath becomes
			// /sdcard/Android.
			appDirPath=new File(mSDCardDirectory.getAbsoluteFile() + "/Android").getAbsolutePath();
			lastSearchedText="";
	}
	
	@Override
	public void onAttach(Activity activity) {
		// When the host does not implement the interface the listener stays null, and both open
		// paths check for null before calling it.
		if(activity instanceof InternalFileBrowserFragment.FileSelectListener){
			fileSelectListener=(InternalFileBrowserFragment.FileSelectListener)activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar=getActivity().getActionBar();
		ColorDrawable colorDrawable=new ColorDrawable();
		colorDrawable.setColor(getResources().getColor(R.color.dark_aqua));
		actionBar.setBackgroundDrawable(colorDrawable);
		AppLog.e(TAG, "Color: " + getResources().getColor(android.R.color.darker_gray));
		actionBar.setTitle(Utils.getActionBarTitle(getActivity(), getString(R.string.search_device)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home: 
			// Pops this screen, then hides the keyboard using the search field's window token.
			getActivity().getSupportFragmentManager().popBackStack();
			Utils.hideSoftKeyboard(getActivity(), searchTextView.getWindowToken());
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private final TextWatcher searchKeyListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			AppLog.d(TAG, "lastSearchedText: "+lastSearchedText);
			AppLog.d(TAG, "s.toString(): "+s.toString());
			// Avoid duplicate search
			if (!lastSearchedText.equals(s.toString())) {
				// The text is stored before the search starts. Typing "ab" after "a" searches
				// "ab", and a repeat callback with "ab" starts nothing. Clearing the field to ""
				// still starts a search, whose null result empties the list.
				lastSearchedText = s.toString();
				startFileSearch(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	@Override
	public void onClick(View v) {
		// The view's selected state records whether everything is currently selected, so each tap
		// flips it and applies the new state to every file.
		if(v==selectAllImageView){
			AppLog.e(TAG, "isSelected: "+selectAllImageView.isSelected());
			if(selectAllImageView.isSelected()){
				selectAllImageView.setSelected(false);
				doSelectDeSelect(false);
			}else{
				selectAllImageView.setSelected(true);
				doSelectDeSelect(true);
			}
			
		}else if(v==importTextView){
			//For checking network availability
			if (!Utils.isNetworkAvailable(getActivity())) {
				// Offline, any selected file that is not a PDF and has no converted PDF path would
				// need a conversion, so the whole import is refused with a toast and nothing is
				// started.
				boolean nonPdfFileAvailble = false;
				for (FileItem selectedFile : selectedFiles) {
					if (!selectedFile.getFileType().equals("PDF")
							&& TextUtils.isEmpty(selectedFile.getPdfFilePath())) {
						nonPdfFileAvailble = true;
						break;
					}
				}

				if (nonPdfFileAvailble) {
					Utils.displayShortToast(R.string.need_network_connection_non_pdf, getActivity());
					return;
				}
			}
			
			// Ready files are collected here; files that need conversion are sent to the download
			// service one request per file.
			List<IAnnotateFile> sessionFiles = new ArrayList<IAnnotateFile>();
			for (FileItem selectedFile : selectedFiles) {
				if (!selectedFile.getFileType().equals("PDF")
						&& TextUtils.isEmpty(selectedFile.getPdfFilePath())) {
					// Add file in conversion progress list
					Utils.addConversionProgressFile(selectedFile.getPath());
					// The same state value the search assigns to files already in the
					// conversion-progress list.
					selectedFile.setFileConvertState(2);
					if(Utils.isImageFile(selectedFile.getFileType())){
						// For images, the resized bitmap's height and width are stored on the item
						// before it goes into the request.
						Bitmap bitmap = Utils.resizeImage(getActivity(),Uri.fromFile(new File(selectedFile.getPath())), selectedFile.getPath());
						selectedFile.setBitmapHeight(bitmap.getHeight());
						selectedFile.setBitmapWidth(bitmap.getWidth());
					}
					FileConversionRequest request = new FileConversionRequest();
					// Pass file item
					request.setFileItem(selectedFile);
					startDownloadService(selectedFile.getStorageType(), request);
				} else {
					sessionFiles.add(selectedFile);
				}
			}
			// Redraws rows so the new conversion states show.
			adapter.notifyDataSetChanged();
			
			// The listener only receives files that are already PDFs or have a PDF path, and the
			// keyboard is hidden only when such files exist.
			if(!sessionFiles.isEmpty()&& fileSelectListener!=null){
		       fileSelectListener.onFileSelect(sessionFiles);
		        Utils.hideSoftKeyboard(getActivity(), importTextView.getWindowToken());
			}
			
			
		}else if(v==closeImageView){
			// setText("") fires the text watcher at once and may start an empty search; the cancel
			// below then stops that task and clears the reference.
			searchTextView.setText("");
			fileList.clear();
			selectedFiles.clear();
			// With both lists empty the icon ends up in its normal state and the import button
			// hidden.
			updateSelectionCount();
			//Cancel search asynctask.
			if(searchFilesTask!=null){
				if(!searchFilesTask.isCancelled()){
					searchFilesTask.cancel(true);
					progressBar.setVisibility(View.GONE);
				}
				searchFilesTask=null;
			}
			//Notify data set changed.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			((InternalConnectionsActivity)getActivity()).loadPreviousScreen();
		}
		
	}

	
	/**
	 * An unfinished earlier task is cancelled first. AsyncTask skips onPostExecute for cancelled
	 * tasks, so only the latest search fills the list.
	 */
	public void startFileSearch(String searchText){
		AppLog.e(TAG, "startFileSearch: "+searchText);
		if (searchFilesTask != null
				&& searchFilesTask.getStatus() != AsyncTask.Status.FINISHED) {
			searchFilesTask.cancel(true);
		}
		searchFilesTask = new SearchFilesTask();
		searchFilesTask.execute(searchText);
	}
	
	/**
	 * Returns null for an empty query but an empty list when nothing matches; onPostExecute uses
	 * this to choose between a blank message and "no files found".
	 */
	private List<FileItem> searchFiles(String searchStr) {
		List<FileItem> filesSearchResult = null;
		if (searchStr.isEmpty()) {
			return filesSearchResult;
		}
		filesSearchResult = new ArrayList<FileItem>();
		File mSDCardDirectory=new File(StorageOption.getInternalDirectoryPath());
		findFilesBeginsWithName(mSDCardDirectory, searchStr, filesSearchResult);
		
		// Orders results by full file name, ignoring case.
		Collections.sort(filesSearchResult, new Comparator<FileItem>() {

			@Override
			public int compare(FileItem lhs, FileItem rhs) {
				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
			}
		});
		
		return filesSearchResult;
	}
	
	/**
	 * Walks dir depth first. It adds a FileItem for each file whose extension is in
	 * CloudWrapper.fileFormats and whose base name contains searchName anywhere, ignoring case.
	 */
	private void findFilesBeginsWithName(File dir, String searchName,
            List<FileItem> filesList){

        // listFiles returns null for unreadable paths or non-directories, which ends that branch.
        if (dir.listFiles()!=null) {
            for (File f : dir.listFiles()) {

            	if(f.isDirectory()){
            		// The path is compared exactly, so only the Android folder directly under the
            		// internal directory is skipped.
            		if(!f.getAbsolutePath().equals(appDirPath)){
            			findFilesBeginsWithName(f, searchName, filesList);
            		}
            	}else{
	                String fileName=f.getName();	                
	                AppLog.d(TAG, "fileName: "+fileName.toLowerCase());	                
	                // For "report.v2.docx" the type is "docx" and the name is "report.v2". With no
	                // dot, lastIndexOf gives -1, so type and name are both the whole file name.
	                String type=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
	                String name=fileName;
	                if(fileName.contains(".")){
	                	 name=fileName.substring(0, fileName.lastIndexOf("."));
	                }
	                if(CloudWrapper.fileFormats.contains(type.toUpperCase()) && name.toLowerCase().contains(searchName.toLowerCase())){
	                	FileItem mFileItem = new FileItem();
						mFileItem.setFile(f);
						mFileItem.setName(f.getName());
						mFileItem.setSize(f.length());
						mFileItem.setFileType(type.toUpperCase());
						mFileItem.setPath(f.getAbsolutePath());
						// PDFs point at themselves. Files in the conversion-progress list get
						// state 2. A sibling "<path>.pdf" (e.g. notes.docx.pdf for notes.docx)
						// gives state 3 with that path. Anything else gets state 1.
						if(type.equalsIgnoreCase("PDF")){
							mFileItem.setPdfFilePath(f.getAbsolutePath());
						}else if(Utils.isInFileConversionProgress(f.getAbsolutePath())){
							mFileItem.setFileConvertState(2);
						}else{
							String pdfFile=f.getAbsolutePath()+".pdf";
							File file=new File(pdfFile);
							if(file.exists()){
								mFileItem.setFileConvertState(3);
								mFileItem.setPdfFilePath(pdfFile);
							}else{
								mFileItem.setFileConvertState(1);
							}
						}
	                	filesList.add(mFileItem);
	                }
            	}
            }
        }
    }
	
	@Override
	public void OnFileLayoutSelected(int position) {
		List<IAnnotateFile> sessionFiles = new ArrayList<IAnnotateFile>();
		FileItem selectedFile = (FileItem) adapter.getItem(position);
		if (!selectedFile.getFileType().equals("PDF")
				&& TextUtils.isEmpty(selectedFile.getPdfFilePath())) {
			// Check network availability
			if (Utils.isNetworkAvailable(getActivity())
					|| selectedFile.getFileType().equals("PDF")) {
				// Add file in conversion progress list
				Utils.addConversionProgressFile(
						selectedFile.getPath());
				selectedFile.setFileConvertState(2);
				// The row shows the new state before the image is resized.
				adapter.notifyDataSetChanged();
				if (Utils.isImageFile(selectedFile.getFileType())) {
					Bitmap bitmap = Utils.resizeImage(
							getActivity(),Uri.parse("file://" + selectedFile
									.getPath()),selectedFile
									.getPath());
					selectedFile.setBitmapHeight(bitmap.getHeight());
					selectedFile.setBitmapWidth(bitmap.getWidth());
				}
				FileConversionRequest request = new FileConversionRequest();
				// Pass file item
				request.setFileItem(selectedFile);
				startDownloadService(selectedFile.getStorageType(), request);
			} else {
				Utils.displayShortToast(
						R.string.need_network_connection_non_pdf, getActivity());
			}
		} else if (!Utils.isCurrupted(getActivity(),
				selectedFile.getPdfFilePath())) {
			Model.getInstance().setSessionFile(selectedFile);
			sessionFiles.add(selectedFile);
			if(fileSelectListener!=null){
				   fileSelectListener.onFileSelect(sessionFiles);
			}
		} else {
			// The file name is put into the invalid-PDF message and shown as a long toast.
			String corruptedMessage = String
					.format(getString(R.string.alert_invalid_pdf_with_name),
							selectedFile.getName());
			Utils.displayLongToast(corruptedMessage, getActivity());
		}
		
	}
	
	@Override
	public void OnFileCheckedChange(IAnnotateFile fileItem, boolean selected) {
		selectedFiles.clear();
		for (int i = 0; i < fileList.size(); i++) {
			IAnnotateFile iAnnotateFile = fileList.get(i);

			if (!iAnnotateFile.isFolder()
					&& iAnnotateFile.isSelected()) {
				selectedFiles.add((FileItem) iAnnotateFile);
			}
		}
		selectedFileCountText
				.setText(getFilesSeletedCountMessage(selectedFiles.size()));
		selectedFileCountText.setTextColor(getResources().getColor(
				R.color.orange));
		updateSelectionCount();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when the list is empty. Select-all marks only files that are not folders, while
	 * deselect clears the flag on every item.
	 */
	private void doSelectDeSelect(boolean isSelectAll) {

		if (fileList != null && !fileList.isEmpty()) {

			if (isSelectAll) {
				selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);
				selectedFiles.clear();
				for (int i = 0; i < fileList.size(); i++) {
					IAnnotateFile iAnnotateFile = fileList.get(i);
					AppLog.e(TAG, "isFolder: "+iAnnotateFile.isFolder());
					if (!iAnnotateFile.isFolder()) {
						iAnnotateFile.setSelected(true);
						selectedFiles.add((FileItem) iAnnotateFile);
					}

				}

			} else {
				selectAllImageView.setImageResource(R.drawable.btn_tickmark_normal);
				selectedFiles.clear();
				for (int i = 0; i < fileList.size(); i++) {
					fileList.get(i).setSelected(false);
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			 // The import button shows only after a select-all, since deselect leaves nothing to
			 // import.
			 importTextView.setVisibility(isSelectAll ? View.VISIBLE :View.INVISIBLE);
			 selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
		}
	}
	
	/**
	 * Besides building the "n files selected" text, it colours the counter orange when count is
	 * above zero and grey when it is zero.
	 */
	private String getFilesSeletedCountMessage(int  count){
		if (count > 0) {
			selectedFileCountText.setTextColor(getResources().getColor(R.color.orange));
		} else {
			selectedFileCountText.setTextColor(getResources().getColor(R.color.grey));
		}
		return getString(R.string.cloud_no_of_files_selected,count);
	}
	
	/**
	 * Update number of files selected.
	 */
	private void updateSelectionCount() {
		// Everything selected gives the selected-all icon, a partial selection gives the active
		// icon, and an empty selection overrides both with the normal icon. This includes an empty
		// list, where 0 equals 0.
		selectAllImageView.setSelected(false);
		int fileListSize = fileList.size();
		if (selectedFiles.size() == fileListSize) {
			selectAllImageView.setSelected(true);
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);
		} else if (selectedFiles.size() < fileListSize) {
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_active);
		}
		if (selectedFiles.isEmpty()) {
			selectAllImageView.setImageResource(R.drawable.btn_tickmark_normal);
		}

		selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
		importTextView.setVisibility(selectedFiles.isEmpty()?View.INVISIBLE:View.VISIBLE);
		
	}
	
	/**
	 * Method to start download process which is implemented by
	 * CloudFileDownloadService
	 */
	private void startDownloadService(int storageOption,
			FileConversionRequest fileConversionRequest) {
		// Start service to download file
		Intent mDownloadIntent = new Intent(getActivity(),
				CloudFileDownloadService.class);
		// Besides the request and storage type, the session id is copied from the activity's
		// intent, or -1 when the intent has none.
		mDownloadIntent.putExtra("CloudStorageType", storageOption);
		mDownloadIntent.putExtra("FileConversionRequest", fileConversionRequest);
		mDownloadIntent.putExtra("priority", 2);
		mDownloadIntent.putExtra("SessionId", getActivity().getIntent().getIntExtra("SessionId", -1));
		getActivity().startService(mDownloadIntent);
	}
	
	/**
	 * Matches by path, so each list entry for the same file gets the new state; the caller passes
	 * only FileItem events.
	 */
	private void updateFileList(IAnnotateFile iAnnotateFile, int fileConvertState) {

		for (IAnnotateFile jAnnotateFile : fileList) {
			if (jAnnotateFile instanceof FileItem) {
				if(((FileItem) jAnnotateFile).getPath()
						.equals(((FileItem) iAnnotateFile).getPath())){
					((FileItem) jAnnotateFile).setFileConvertState(fileConvertState);
				}
			}			
		}
	}


	  @Override
	  public void onDestroy() {
		  AppLog.e(TAG, "onDestroy");
		  // Stops any running search so it does not post results after the fragment is gone.
		  if(searchFilesTask!=null){
			  if(!searchFilesTask.isCancelled()){
				  searchFilesTask.cancel(true);
			  }
			  searchFilesTask=null;
		  }
		  BusProvider.getBus().unregister(eventBusListener);
		  super.onDestroy(); 
	  }
	
	  private class SearchFilesTask extends AsyncTask<String, Void, List<FileItem>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the spinner shows while the
			// directory walk runs.
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected List<FileItem> doInBackground(String... params){
			// Runs off the UI thread; only the first parameter is used.
			return searchFiles(params[0]);
		}
		@Override
		protected void onPostExecute(List<FileItem> result) {
			super.onPostExecute(result);
			// Results replace the list completely, and any earlier selection is dropped.
			fileList.clear();
			selectedFiles.clear();
			// A null result means the query was empty, so the empty view shows no text instead of
			// "no files found".
			if (result!=null) {
				emptyResultsTextview.setText(getString(R.string.no_files_found));
				fileList.addAll(result);
			} else {
				emptyResultsTextview.setText("");
			}
			adapter.notifyDataSetChanged();
			progressBar.setVisibility(View.GONE);
			if(fileList.isEmpty()){
				searchResultsListView.setVisibility(View.GONE);
				emptyResultsTextview.setVisibility(View.VISIBLE);
			}else{
				searchResultsListView.setVisibility(View.VISIBLE);
				emptyResultsTextview.setVisibility(View.GONE);
			}	
			// Brings the select-all icon, counter and import button in line with the new, empty
			// selection.
			updateSelectionCount();
		}
	}
	
	private class EventBusListener {
		@Subscribe
		public void onFileConversionComplete(FileConversionCompleted event) {
			IAnnotateFile iAnnotateFile = event.iAnnotateFile;
			if (iAnnotateFile instanceof FileItem) {
				String pdfFilePath = ((FileItem) iAnnotateFile)
						.getPdfFilePath();
				int fileConvertState;
				// A PDF path on the returned item gives state 3, the same state the search uses
				// when a converted PDF exists; otherwise state 1.
				if (!TextUtils.isEmpty(pdfFilePath)) {
					fileConvertState = 3;

				} else {
					fileConvertState = 1;
				}
				updateFileList(iAnnotateFile,
						fileConvertState);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// Close the activity once the conversion succeeded
				if (fileConvertState == 3) {
					// Finishes the host activity only when a converted PDF path came back; with
					// state 1 the screen stays open.
					getActivity().finish();
				}
			}}}
}
