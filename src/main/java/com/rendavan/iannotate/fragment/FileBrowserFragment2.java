/*
 * Shows the supported documents found under internal storage and passes a tapped one to the host
 * activity. onViewCreated sets up the list and starts a ScanFilesTask. The task walks the storage
 * tree on a background thread into allFiles through scanDirectory, then copies the sorted result
 * into files for the adapter. A tap arrives through onPositionChanged, which checks the item and
 * hands it to the FilesSelectedListener. FileBrowserEventHandler, registered on the event bus,
 * deselects entries whose documents change.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.adapter.FileSelectionAdapter;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileBrowserFragment2 extends BaseFragment implements View.OnClickListener, OnPositionChangedListener {
	
	private static final String TAG = null;
	/**
	 * Items the adapter shows; filled on the UI thread by ScanFilesTask.onPostExecute.
	 */
	List files = new ArrayList();;
	/**
	 * Scan results, written by scanDirectory on the task's background thread before sorting.
	 */
	List allFiles = new ArrayList();;
	File currentDir;
    RecyclerView recyclerView;
    FileSelectionAdapter adapter;
	private ScanFilesTask loadTask;
	protected ProgressBar progressBar;
	private FilesSelectedListener listener;
	/**
	 * Absolute path of the Android folder under internal storage; scanDirectory skips that whole
	 * subtree.
	 */
	private String systemDirPath;
	private ImageView searchButton;
	private final FileBrowserEventHandler eventHandler = new FileBrowserEventHandler(this);
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_internal_file_browser, container,false);
	}
	
	@Override
    public final void onAttach(final Activity activity) {
		 if (activity instanceof FilesSelectedListener) {
	            listener = (FilesSelectedListener) activity;
	     }
		 super.onAttach(activity);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getActivity().isFinishing()) {
            return;
        }

        // Registered here, but unregistered in onDestroy() only when the host is not a BaseActivity or its
        // session is valid.
        BusProvider.getBus().register(eventHandler);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        if (getActivity().isFinishing()) {
            return;
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.files_listview);
        progressBar = (ProgressBar)view.findViewById(R.id.loading_progress_bar);
        searchButton = (ImageView)view.findViewById(R.id.file_search_button);
        adapter = new FileSelectionAdapter(getActivity(), files);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        // Tablets get a two-column grid, other devices a vertical list.
        if (IAnnotateUtils.isTablet(getActivity())) {
            recyclerView.setLayoutManager(new android.support.v7.widget.GridLayoutManager(getActivity(), 2));
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        currentDir = new File(StorageOption.getInternalDirectoryPath());
        File file = new File(currentDir.getAbsoluteFile() + "/Android");
        systemDirPath = file.getAbsolutePath();
        new StringBuilder("currentDir: ").append(currentDir.getAbsolutePath());
        DebugLog.e();
        new StringBuilder("systemDirPath: ").append(systemDirPath);
        DebugLog.e();
        files.clear();
        // An earlier scan is cancelled before a new one starts, since both would write the same
        // allFiles list.
        if(loadTask != null){
            loadTask.cancel(true);
        }
        loadTask = new ScanFilesTask(this, (byte) 0);
        loadTask.execute();
    }

    @Override
	public final void onActivityCreated(Bundle view) {
    	super.onActivityCreated(view);
        if (getActivity().isFinishing()) {
            return;
        }

        // searchButton is found in onViewCreated, which runs first. Both methods return early when
        // the activity is finishing, so the listener is never set on a null view.
        searchButton.setOnClickListener(this);

	}

    @Override
    public final void onClick(View v) {
        if(v == searchButton) {
            // commitAllowingStateLoss lets the switch to the search screen go through even after
            // the activity has saved its state.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new FileSearchFragment2()).addToBackStack("").commitAllowingStateLoss();
        }
    }

	@Override
    public final void onDestroy() {
        // cancel(true) also interrupts the background scan if it is running.
        if(loadTask != null){
            if(!loadTask.isCancelled()){
                loadTask.cancel(true);
            }
            loadTask = null;
        }

        if(!(getActivity() instanceof BaseActivity) || ((BaseActivity) getActivity()).isSessionValid()){
            BusProvider.getBus().unregister(eventHandler);
        }
        super.onDestroy();
	 }
	
	public final void scanDirectory(File directory) {
		// listFiles() returns null for an unreadable folder, which is then skipped. The walk is
		// depth-first and adds only files, never folders.
		File[] fileList = directory.listFiles();
		if(fileList != null){
			for (int i = 0; i < fileList.length; i++) {
	            if (fileList[i].isDirectory()) {
	            	// Skip the system directory
	            	if(!fileList[i].getAbsolutePath().equals(systemDirPath)){
	            		scanDirectory(fileList[i]);
	            	}
	            } else {	            
	            	String filePath = fileList[i].getName();
	            	// The extension is the text after the last dot, upper-cased before the lookup,
	            	// e.g. notes.pdf gives PDF. A name with no dot is used whole, so README is
	            	// looked up as README.
	            	String extension = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length());
	            	if(CloudManager.SUPPORTED_EXTENSIONS.contains(extension.toUpperCase())){
	            		FileItem item = new FileItem();
	            		item.setFile(fileList[i]);
	            		item.setName(fileList[i].getName());
	            		item.setSize(fileList[i].length());
	            		item.setFileType(extension.toUpperCase());
	            		item.setPath(fileList[i].getAbsolutePath());
	            		allFiles.add(item);
	            	}
	            }
		    }
		}
		
	}

    @Override
    public final void onPositionChanged(int position) {
        // Handle item click
		List selectedFile = new ArrayList();
		FileItem fileItem = (FileItem) adapter.getFile(position);
		FileItem fileItem2 = (FileItem) fileItem;
		adapter.notifyDataSetChanged();
		// A PDF is rejected with a toast naming it when its path is empty or IAnnotateUtils
		// reports the PDF empty; other types need a network connection. The selection holds at
		// most one item and is passed on only when a listener is attached.
		if(fileItem2.getFileType().equals("PDF")){
			if(TextUtils.isEmpty(fileItem2.getPath()) || (IAnnotateUtils.isPdfEmpty(fileItem2.getPath()))){
				IAnnotateUtils.showToast(String.format(getString(R.string.alert_invalid_pdf_with_name), fileItem2.getName()), getActivity());
				return;
			}
			selectedFile.add(fileItem);
		}else{
			if(IAnnotateUtils.isNetworkConnected(getActivity()) || fileItem2.getFileType().equals("PDF")){
				selectedFile.add(fileItem);
			}else{
				IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, getActivity());
				return;
			}
		}
        if (!selectedFile.isEmpty() && listener != null) {
            listener.onFilesSelected(selectedFile);
        }

	}

    @Override
	 public final void onResume() {
		super.onResume();
		// Uses the framework action bar from getActionBar() to hide the up arrow.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
	 }
}
