/*
 * Runs a search with the typed text across the stored remote connections and shows the hits.
 * SearchKeyListener starts a RemoteFilesLoadTask on Enter and SearchResponseListener adds each
 * batch of results to files, sorts them and binds the adapter; tapping a result posts a
 * FileSaveEvent and opens the file. Between onCreate and onDestroy the retained fragment is on the
 * Otto bus, where download events update item states, and an 'Update_Remote' response rewrites a
 * stored connection.
 */
package com.rendavan.iannotate.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.rendavan.iannotate.CloudFileBrowserActivity;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.OnResultListener;
import com.rendavan.iannotate.cloud.RemoteFilesLoadTask;
import com.rendavan.iannotate.dto.RemoteResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.FileEvent;
import com.rendavan.iannotate.eventbus.FileInfoEvent;
import com.rendavan.iannotate.eventbus.FileSaveEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.model.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Fragment for showing Search Fragment
 */
public class SearchFragment extends CloudFileFragment implements View.OnClickListener,
		OnPositionChangedListener {

    static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Cleared together with files whenever a search starts or the close button is pressed.
     */
    ArrayList resultBuffer = new ArrayList();
    /**
     * Written by SearchResponseListener from a response's name when its count equals 2.
     */
    String nextPageToken;
    EditText searchEditText;
    TextView notFoundText;
    ProgressBar progressBar;
    RecyclerView resultsList;
    private ImageView closeButton;
    /**
     * True only after onCreate registered with the bus, so onDestroy unregisters once and skips it
     * when onCreate returned early.
     */
    private boolean registeredOnBus;

    /**
     * At most one search runs at a time. A new Enter press replaces it, and the close button and
     * onDestroy() cancel it and set it to null.
     */
    RemoteFilesLoadTask searchTask;
    /**
     * The key and result listeners hold this fragment and reach into its fields, such as
     * searchTask, files and adapter, directly.
     */
    private View.OnKeyListener keyListener = new SearchKeyListener(this);

    OnResultListener searchListener = new SearchResponseListener(this);

    /**
     * Bus handler for Box token refresh: the event's path, MIME type and title go to
     * CloudManager's token refresh service with the 'box' type.
     */
    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void OnUpdateBoxAccessTokenEvent(FileInfoEvent fileListEvent) {
        AppLog.info();
        CloudManager.startTokenRefreshService(getActivity(),
                fileListEvent.path, fileListEvent.mimeType, "box", fileListEvent.title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fr_file_search_results, container,
                false);

        AppLog.verbose();

        resultsList = (RecyclerView) rootView
                .findViewById(R.id.file_search_results);
        notFoundText = (TextView) rootView
                .findViewById(R.id.file_not_found_textView);

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.pbHeaderProgress);

        AppLog.verbose();
        searchEditText = (EditText) rootView
                .findViewById(R.id.searchFileEdittext);

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnKeyListener(keyListener);

        closeButton = (ImageView) rootView.findViewById(R.id.close_view_imageButton);
        closeButton.setOnClickListener(this);

        // Tablets show results in a two-column grid, other devices in a vertical list.
        if (IAnnotateUtils.isTablet(getActivity())) {
            android.support.v7.widget.GridLayoutManager abc = new android.support.v7.widget.GridLayoutManager(getActivity(), 2);

            resultsList.setLayoutManager(abc);
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            resultsList.setLayoutManager(llm);
        }

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a finishing activity this returns before retaining the instance, setting up the
        // action bar or registering with the bus, so registeredOnBus stays false.
        if (getActivity().isFinishing())
            return;
        // Retaining the instance keeps searchTask, files and the adapter across configuration
        // changes, while onCreateView rebuilds the views each time.
        setRetainInstance(true);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            sessionId = arguments.getInt("SessionId");
        }

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        BusProvider.getBus().register(this);
        registeredOnBus = true;
        setHasOptionsMenu(true);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public final void onResponse(Response response) {
        // An 'Update_Remote' response swaps the matching entry in the stored 'remote_connections'
        // list; other names go to the superclass.
        if ("Update_Remote".equals(response.getName())) {

            RemoteResponse remoteResponse = (RemoteResponse) response;
            if (remoteResponse.isLoaded()) {
                Remote remote = remoteResponse.remote;

                if (remote != null) {

                    ArrayList<Remote> conn = (ArrayList<Remote>) IAnnotateUtils
                            .loadObject(getActivity(), "remote_connections");

                    // Finds the first stored connection with the same name as the incoming remote.
                    int index = -1;
                    for (Remote r : conn) {
                        if (remote.getName().equals(r.getName())) {
                            index = conn.indexOf(r);
                            break;
                        }
                    }

                    // The new remote takes over the stored entry's obj value before replacing it:
                    // with [A, B] stored and B' named like B, index is 1 and the list becomes [A,
                    // B'] carrying B's obj. With no match the list is stored back unchanged.
                    if (index != -1) {
                        remote.setObj(conn.get(index).getObj());

                        conn.set(index, remote);
                    }
                    IAnnotateUtils.storeObject(getActivity(), "remote_connections", conn);

                }
            }

        } else {
            super.onResponse(response);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up navigation hides the home arrow, pops the back stack and hides the keyboard; the item
        // still goes to the superclass, whose return value is used.
        if (id == android.R.id.home) {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            getActivity().getSupportFragmentManager().popBackStack();

            IAnnotateUtils.hideKeyboard(getActivity(), searchEditText.getWindowToken());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPositionChanged(int position) {
        AppLog.verbose();
        // Opening a result needs a connection; without one only a short toast appears.
        if (!IAnnotateUtils.isNetworkConnected(getActivity())) {
            IAnnotateUtils.showShortToastResource(R.string.toast_no_network_connection, getActivity());
        } else {
            IAnnotateFile file = adapter.getFile(position);

            new StringBuilder("isFolder: ").append(file.isFolder());
            AppLog.info();

            new StringBuilder("CloudType: ").append(file.getStorageType());
            AppLog.info();

            // The FileSaveEvent with the tapped file is posted on the bus before handleFileClick
            // processes it.
            FileSaveEvent server = new FileSaveEvent();
            server.file = file;

            BusProvider.getBus().post(server);

            handleFileClick(file);
        }
    }

    @Override
    public void onClick(View view) {
        // Closing clears the query and results, cancels any running search, refreshes the adapter
        // and then asks the host to go back.
        if (view == closeButton) {
            searchEditText.setText("");
            files.clear();
            resultBuffer.clear();

            if (searchTask != null) {
                if (!searchTask.isCancelled()) {
                    searchTask.cancel(true);
                    // The progress bar is hidden only when a task was still running; a task that
                    // was already cancelled leaves it as it is.
                    progressBar.setVisibility(View.GONE);
                }

                searchTask = null;
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Only these two host types get a close action; any other host just sees the cleared
            // results.
            if (getActivity() instanceof CloudFileBrowserActivity) {
                ((CloudFileBrowserActivity) getActivity()).handleBack();
            } else if (getActivity() instanceof ExportActivity) {
                ((ExportActivity) getActivity()).closeExport();
            }
        }
    }

    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onCloudFileDownloadComplete(FileEvent fileEvent) {

        IAnnotateFile iAnnotateFile = fileEvent.file;

        new StringBuilder("iAnnotateFile: ").append(iAnnotateFile);
        AppLog.info();

        if (iAnnotateFile != null) {
            if (iAnnotateFile instanceof DropboxFile) {
                DropboxFile file = (DropboxFile) iAnnotateFile;
                String fileName = file.getCloudPath();

                AppLog.verbose();
                new StringBuilder("errorOccurred: ").append(file.isErrorOccured());
                AppLog.verbose();

                LinkedHashMap<String, IAnnotateFile> itemsMap = AppState
                        .getInstance().itemsByKey;
                // Dropbox files are matched to the shared AppState.itemsByKey entry by cloud path;
                // with no entry nothing is updated and the adapter isn't refreshed.
                if (itemsMap.containsKey(fileName)) {

                    AppLog.verbose();

                    IAnnotateFile mMap = itemsMap.get(fileName);

                    // On success the downloaded file, local path, cloud path and Dropbox name are
                    // copied onto the stored entry, which then gets the new state; on error only
                    // the event's own file gets the state.
                    if (!file.isErrorOccured()) {
                        ((CloudFile) mMap).setDownloadState(fileEvent.page);
                        ((CloudFile) mMap).setFile(file.getFile());
                        ((CloudFile) mMap)
                                .setLocalPath(file.getLocalPath());

                        ((DropboxFile) mMap).setCloudPath(file.getCloudPath());
                        ((DropboxFile) mMap).setDropboxName(file
                                .getDropboxName());

                        updateDownloadState(fileEvent.page, (DropboxFile) mMap);
                    } else {
                        ((CloudFile) iAnnotateFile)
                                .setDownloadState(fileEvent.page);

                        updateDownloadState(fileEvent.page,
                                (DropboxFile) iAnnotateFile);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (iAnnotateFile instanceof GDFile
                    || iAnnotateFile instanceof BoxFileItem
                    || iAnnotateFile instanceof OneDriveFile) {
                // GDFile, BoxFileItem and OneDriveFile items have their state updated on the
                // event's file object itself, without an itemsByKey lookup.
                updateDownloadState(fileEvent.page, iAnnotateFile);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Unregisters from the bus when onCreate registered it. The
        // running search is cancelled either way.
        if (registeredOnBus) {

            BusProvider.getBus().unregister(this);
            registeredOnBus = false;
        }

        if (searchTask != null) {
            if (!searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
            searchTask = null;

        }
    }

    /**
     * Adds 'Update_Remote', the name onResponse handles, to the parent's keys.
     */
    @Override
    public final String[] getCallbackKeys() {
        return IAnnotateUtils.concatArrays(
                super.getCallbackKeys(), new String[]{"Update_Remote"});
    }

}
