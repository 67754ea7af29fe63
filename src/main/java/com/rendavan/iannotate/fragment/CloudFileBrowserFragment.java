/*
 * Browses one connected cloud account (Dropbox, Google Drive, Box or OneDrive) as a list that can
 * be paged, lets the user move into and out of folders, select files and download them. Each
 * listing runs as a GetFilesTask built by getLoadFilesRequest from per-cloud cursor fields (folder
 * id, Dropbox path, next-page link, offset). The listing reports back through
 * onFileFetchingComplete, which appends to fileList, sorts it and decides whether the adapter
 * should offer another page; the adapter then calls updateFileList to fetch it. The folder trail
 * is a list of CloudFile entries whose last element is the folder on screen, stored per host
 * activity by getCloudFolderList and updateFolderStructureMap. An Otto listener registered in
 * onCreate and unregistered in onDestroy updates list items when downloads finish or file states
 * change.
 */
package com.rendavan.iannotate.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.CloudFileBrowserActivity;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.adapter.CloudFileBrowserAdapter;
import com.rendavan.iannotate.cloud.CloudWrapper;
import com.rendavan.iannotate.cloud.GetFilesTask;
import com.rendavan.iannotate.cloud.IADropboxWrapper;
import com.rendavan.iannotate.dto.CreateRemoteResponse;
import com.rendavan.iannotate.dto.LoadFilesRequest;
import com.rendavan.iannotate.dto.LoadFilesResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.CloudFileDownloadCompleted;
import com.rendavan.iannotate.eventbus.FileStateUpdateEvent;
import com.rendavan.iannotate.eventbus.UpdateBoxAccessTokenEvent;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudRootDirectory;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.OnFileCheckedChangeListener;
import com.rendavan.iannotate.model.OnFileFetchCompleteListener;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.Utils;
import com.rendavan.iannotate.view.FloatingWindow;
import com.rendavan.iannotate.view.FolderNameTextView;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CloudFileBrowserFragment extends FileListFragment implements OnFileCheckedChangeListener, OnFileFetchCompleteListener, OnFileLayoutSelectedListener, View.OnClickListener,
    FileListUpdateListener {

  private static final String TAG = CloudFileBrowserFragment.class.getSimpleName();

  /**
   * When true the view shows the choose-destination button and hides search and the bottom
   * selection bar. It is also handed to every CloudFileBrowserAdapter this class creates.
   */
  protected boolean isExport;

  private LinearLayout folderNameLayout;
  private TextView selectedFileCountText;

  protected ProgressBar loadingProgressBar;

  /**
   * Next-page links for Google Drive and OneDrive. Null or empty means there is no further page,
   * and they are reset to null whenever the folder changes.
   */
  private String nextGDPageLink = null;
  private String nextOneDrivePageLink = null;

  /**
   * Starting cursors for Google Drive, Box and OneDrive. loadFiles(StorageOption) and
   * loadCloudParentDir restore these values, and getCloudIcon matches the same strings to
   * recognise a cloud's root folder.
   */
  private String gdFolderId = "root";
  private String boxFolderID = "0";
  private String currOneDriveId = "me/skydrive";

  /**
   * Total item count reported by Box. onFileFetchingComplete sets it to -1 for every other cloud,
   * so the Box paging tests stay false for them.
   */
  private int totalRecords;

  /**
   * Listing task that is currently tracked. Each new listing cancels the old one before replacing
   * it, and OnFileLayoutSelected ignores taps while it is pending or running.
   */
  protected AsyncTask<Void, Void, LoadFilesResponse> mGetDirAsynTask;

  /**
   * Local directory for INTERNAL or SD_CARD storage; onResume sets it to null when a cloud is
   * shown.
   */
  protected File currentDir;

  protected StorageOption rootStorageOption;

  /**
   * Remote id of the connection, used as the key into the stored folder-structure map.
   */
  private String cloudRemoteID;

  private ImageView searchImageView;
  protected View chooseDestinationBtn;
  private ImageView selectAllImageView;
  private LinearLayout importLayout;
  private TextView importTextView;

  private RelativeLayout selectionLayout;

  /**
   * Non-folder entries currently checked. They are matched back onto fresh listings by cloud file
   * id in updateSelectedFiles.
   */
  private ArrayList<IAnnotateFile> selectedFiles = new ArrayList<IAnnotateFile>();

  /**
   * Screen coordinates that centre the folder popup on tablets, recomputed by calculateXYPos on
   * create and on configuration change.
   */
  private int xPosition;

  private int yPosition;

  private FloatingWindow folderListPopUp;

  private int folderLayoutWidth;

  private TextView noFilesTextView;

  private ListView fileBrowserListview;

  private LinearLayout selectedCloudLayout;

  private ImageView selectedCloudImageView;

  private ImageView myCloudImageView;

  private LinearLayout parentFolderLayout;

  private FolderNameTextView parentFolderText;

  private TextView selectedCloudNameText;

  private ImageView cloudArrowImage;

  private ImageView cloudBackImage;

  private ImageView moreImageIcon;

  private ImageView pArrow;

  private ImageView cArrow;

  private CloudListener cloudListener;

  private EventBusListener eventBusListener;

  private String currentCloudName;

  /**
   * Dropbox folder path for the next listing; "/" is the account root.
   */
  private String currentCloudPath = "/";

  /**
   * Running count of Box items the fetch skipped. It is added to the offset so the next page
   * starts after them, and it is reset when a listing starts from an empty list.
   */
  private int unsupportedFileCount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The StorageOption arrives under "CloudData". Its label and remote id are also pushed to
    // Model so onResume and the other screens see the same connection.
    Bundle data = getArguments();

    if (data != null) {
      rootStorageOption = (StorageOption) data.getSerializable("CloudData");
      Model.getInstance().setStorageOption(rootStorageOption, getActivity());
      currentCloudName = rootStorageOption.label;
      cloudRemoteID = rootStorageOption.remoteId;
      Model.getInstance().setRemoteId(cloudRemoteID);
    }
    // Otto calls only @Subscribe methods of registered objects, so the inner listener is
    // registered here and must be unregistered in onDestroy.
    eventBusListener = new EventBusListener();
    BusProvider.getBus().register(eventBusListener);

    // Needs the host activity's popup size, which is available once the fragment is attached.
    calculateXYPos();
    // Renames entry 1 of the stored folder trail to this connection's label, so the trail must
    // already hold at least two entries.
    updateCloudName();

  }

  @Override
  public String[] getRequestNames() {
    // Adds "Update_Remote" to the parent's request names so that response is routed to
    // onRequestCompleted below.
    String[] requestNames = super.getRequestNames();
    String[] thisRequestNames = {"Update_Remote"};
    return Utils.joinArrays(requestNames, thisRequestNames);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fr_connection_file_browser, container, false);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    fileBrowserListview = (ListView) view.findViewById(R.id.files_listview);
    loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
    noFilesTextView = (TextView) view.findViewById(R.id.no_file_message_textview);
    myCloudImageView = (ImageView) view.findViewById(R.id.my_cloud_imageView);
    selectedCloudImageView = (ImageView) view.findViewById(R.id.selected_cloud_imageView);
    parentFolderText = (FolderNameTextView) view.findViewById(R.id.parent_folder_textview);
    folderNameLayout = (LinearLayout) view.findViewById(R.id.folder_name_layout);
    // The folder-name row stays hidden until a subfolder is opened; at the cloud root only the
    // cloud name text is shown.
    folderNameLayout.setVisibility(View.INVISIBLE);
    moreImageIcon = (ImageView) view.findViewById(R.id.more_image);

    parentFolderLayout = (LinearLayout) view.findViewById(R.id.parent_folder_layout);
    searchImageView = (ImageView) view.findViewById(R.id.cloud_search_button);
    selectAllImageView = (ImageView) view.findViewById(R.id.select_all_icon);

    selectedCloudLayout = (LinearLayout) view.findViewById(R.id.selected_cloud_layout);

    selectedFileCountText = (TextView) view.findViewById(R.id.selected_file_count);

    importTextView = (TextView) view.findViewById(R.id.open_sel_file_textView);
    pArrow = (ImageView) view.findViewById(R.id.parent_next_arrow);
    cArrow = (ImageView) view.findViewById(R.id.next_arrow);

    importLayout = (LinearLayout) view.findViewById(R.id.import_layout);
    chooseDestinationBtn=(View) view.findViewById(R.id.choose_destination_btn);
    
    selectionLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);

    cloudArrowImage = (ImageView) view.findViewById(R.id.cloud_arrow_image);
    cloudBackImage = (ImageView) view.findViewById(R.id.cloud_back_image);

    selectedCloudNameText = (TextView) view.findViewById(R.id.selected_cloudname_text);

    // Pagination starts off and is turned on in onFileFetchingComplete once a response shows more
    // pages exist.
    boolean needPaginaion = false;
    adapter = new CloudFileBrowserAdapter(getActivity(), fileList, needPaginaion, false, isExport);
    ((CloudFileBrowserAdapter) adapter).setOnFileCheckedChangeListener(this);
    ((CloudFileBrowserAdapter) adapter).setOnFileLayoutSelectedListener(this);
    ((CloudFileBrowserAdapter) adapter).setFileListUpdateListener(this);
    fileBrowserListview.setAdapter(adapter);

    AppLog.e(TAG, "isExport: " + isExport);
    RelativeLayout bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);

    // Export mode is for picking a destination, so search and the import bar are hidden and only
    // the choose-destination button is visible.
    if (isExport) {
      searchImageView.setVisibility(View.GONE);
      bottomLayout.setVisibility(View.GONE);
      chooseDestinationBtn.setVisibility(View.VISIBLE);
    }else {
      searchImageView.setVisibility(View.VISIBLE);
      bottomLayout.setVisibility(View.VISIBLE);
      chooseDestinationBtn.setVisibility(View.GONE);
    }

    getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);

    // The selection bar stays hidden until updateSelectionCount finds at least one selected file.
    selectionLayout.setVisibility(View.GONE);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Every clickable view below routes to onClick, which tells them apart by identity.
    fileBrowserListview.setAdapter(adapter);
    parentFolderLayout.setOnClickListener(this);

    myCloudImageView.setOnClickListener(this);
    selectedCloudImageView.setOnClickListener(this);
    searchImageView.setOnClickListener(this);
    selectAllImageView.setOnClickListener(this);
    importLayout.setOnClickListener(this);

    chooseDestinationBtn.setOnClickListener(this);
  }

  @Override
  public void OnFileCheckedChange(IAnnotateFile fileItem, boolean selected) {

    // The selection is rebuilt from the checked state of every list item rather than from the
    // arguments. Folders are skipped, so they never count toward the selection.
    selectedFiles.clear();
    for (int i = 0; i < fileList.size(); i++) {

      IAnnotateFile iAnnotateFile = fileList.get(i);
      if (!iAnnotateFile.isFolder() && iAnnotateFile.isSelected()) {
        selectedFiles.add(iAnnotateFile);
      }
    }

    // updateSelectionCount sets the same text again and picks the colour and the select-all icon
    // from the new count.
    selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));

    selectedFileCountText.setTextColor(getResources().getColor(R.color.orange));
    updateSelectionCount();
    adapter.notifyDataSetChanged();

  }

  /**
   * Points CloudWrapper and the stored current-remote preferences at this connection and sets the
   * cloud icon. It does not touch the folder cursors, so onResume can keep a restored position.
   * The cloud type codes set here are 0 for Dropbox, 2 for Google Drive, 5 for Box and 4 for
   * OneDrive.
   */
  private void initCloud(StorageOption storageOption) {

    if (storageOption.cloudType == StorageOption.CloudType.DROPBOX) {

      // The Dropbox wrapper gets the remote id before init, so init uses this connection.
      IADropboxWrapper.getInstance(getActivity()).setRemoteId(storageOption.remoteId);
      AppPreferences.getInstance(getActivity()).putString("current_dropbox_id", storageOption.remoteId);

      IADropboxWrapper.getInstance(getActivity()).init(getActivity());
      CloudWrapper.getInstance(getActivity()).setCloudType(0);
      selectedCloudImageView.setImageResource(R.drawable.ic_dropbox_dark);

    } else if (storageOption.cloudType == StorageOption.CloudType.GDRIVE) {

      CloudWrapper.getInstance(getActivity()).setCloudType(2);
      selectedCloudImageView.setImageResource(R.drawable.ic_drive_dark);

    } else if (storageOption.cloudType == StorageOption.CloudType.BOX) {

      CloudWrapper.getInstance(getActivity()).setCloudType(5);
      // Box settings also record the connection label under "ConnectionName" in the Box login
      // preferences.
      getActivity().getSharedPreferences("Box_Login_Preferences", Context.MODE_PRIVATE).edit().putString("ConnectionName", storageOption.label).commit();
      AppPreferences.getInstance(getActivity()).putString("current_box_id", storageOption.remoteId);
      selectedCloudImageView.setImageResource(R.drawable.ic_box_dark);

    } else if (storageOption.cloudType == StorageOption.CloudType.ONE_DRIVE) {
      CloudWrapper.getInstance(getActivity()).setCloudType(4);
      AppPreferences.getInstance(getActivity()).putString("current_onedrive_id", storageOption.remoteId);
      selectedCloudImageView.setImageResource(R.drawable.ic_onedrive_dark);
    }
  }

  /**
   * Same setup as initCloud, but it also moves the chosen cloud's cursor back to its root and
   * clears its page link, then starts a fresh listing. Used for the first load and when the cloud
   * icon is tapped.
   */
  private void loadFiles(StorageOption storageOption) {

    AppLog.e(TAG, "label: " + storageOption.label);
    AppLog.e(TAG, "cloudType: " + storageOption.cloudType);
    folderNameLayout.setVisibility(View.INVISIBLE);
    selectedCloudNameText.setVisibility(View.VISIBLE);
    selectedCloudNameText.setText(storageOption.label);

    // reset all cloud params
    if (storageOption.cloudType == StorageOption.CloudType.DROPBOX) {

      IADropboxWrapper.getInstance(getActivity()).setRemoteId(storageOption.remoteId);
      AppPreferences.getInstance(getActivity()).putString("current_dropbox_id", storageOption.remoteId);

      IADropboxWrapper.getInstance(getActivity()).init(getActivity());
      CloudWrapper.getInstance(getActivity()).setCloudType(0);
      selectedCloudImageView.setImageResource(R.drawable.ic_dropbox_dark);
      currentCloudPath = "/";

    } else if (storageOption.cloudType == StorageOption.CloudType.GDRIVE) {

      CloudWrapper.getInstance(getActivity()).setCloudType(2);
      selectedCloudImageView.setImageResource(R.drawable.ic_drive_dark);

      gdFolderId = "root";
      nextGDPageLink = null;

    } else if (storageOption.cloudType == StorageOption.CloudType.BOX) {

      CloudWrapper.getInstance(getActivity()).setCloudType(5);
      getActivity().getSharedPreferences("Box_Login_Preferences", Context.MODE_PRIVATE).edit().putString("ConnectionName", storageOption.label).commit();
      AppPreferences.getInstance(getActivity()).putString("current_box_id", storageOption.remoteId);
      selectedCloudImageView.setImageResource(R.drawable.ic_box_dark);

      boxFolderID = "0";

    } else if (storageOption.cloudType == StorageOption.CloudType.ONE_DRIVE) {

      CloudWrapper.getInstance(getActivity()).setCloudType(4);
      AppPreferences.getInstance(getActivity()).putString("current_onedrive_id", storageOption.remoteId);
      selectedCloudImageView.setImageResource(R.drawable.ic_onedrive_dark);

      currOneDriveId = "me/skydrive";
      nextOneDrivePageLink = null;

    }

    // The type is passed on, but the request itself is built from CloudWrapper's cloud type, which
    // was just set above.
    loadFiles(storageOption.type);

  }

  protected void loadFiles(StorageOption.Type storageType) {

    // Without a network it returns silently, with no toast, and the list keeps its previous
    // contents.
    if (!Utils.isNetworkAvailable(getActivity())) {
      return;
    }

    // Any running listing is cancelled so only one task is tracked at a time.
    if (mGetDirAsynTask != null) {
      mGetDirAsynTask.cancel(true);
    }

    // Clearing first makes this a fresh listing; for Box it also makes the next offset start from
    // 0.
    fileList.clear();

    loadingProgressBar.setVisibility(View.VISIBLE);
    fileBrowserListview.setVisibility(View.GONE);
    noFilesTextView.setVisibility(View.GONE);

    int fileType = CloudWrapper.getInstance(getActivity()).getCloudType();
    mGetDirAsynTask = new GetFilesTask(getLoadFilesRequest(fileType, getActivity()));
    mGetDirAsynTask.execute();
  }

  /**
   * Builds the request from the current cursor fields. Only the fields of the given cloud type
   * code are filled: 0 Dropbox path, 2 Google Drive link and folder, 4 OneDrive path and offset, 5
   * Box folder and offset.
   */
  protected LoadFilesRequest getLoadFilesRequest(int cloudType, Context context) {

    AppLog.d(TAG, "Cloud Type: " + cloudType);
    LoadFilesRequest loadFilesRequest = new LoadFilesRequest();
    loadFilesRequest.setContext(context);
    loadFilesRequest.setOnFileFetchCompleteListener(this);
    loadFilesRequest.setStorageType(cloudType);
    loadFilesRequest.setCloudName(currentCloudName);
    loadFilesRequest.setRemoteId(cloudRemoteID);

    if (cloudType == 0) {
      loadFilesRequest.setCurrentCloudPath(currentCloudPath);
    } else if (cloudType == 2) {
      // A null link asks for the first page of gdFolderId; a link asks for the page after it.
      loadFilesRequest.setGdUrl(nextGDPageLink);
      loadFilesRequest.setFolderId(gdFolderId);

    } else if (cloudType == 4) {

      loadFilesRequest.setCurrOneDrivePath(currOneDriveId);
      // Pages hold 100 items; with no next link the request starts at offset 0.
      if (TextUtils.isEmpty(nextOneDrivePageLink)) {
        loadFilesRequest.setOffset(0);
        loadFilesRequest.setLimit(100);
      } else {
        // read the offset parameter out of the next page link
        int offsetIndex = nextOneDrivePageLink.lastIndexOf("offset=");
        // Example: for a link ending "...offset=200&limit=100", the substring from "offset=" to
        // the last "&" is "offset=200", which leaves "200" after the replace.
        int andIndex = nextOneDrivePageLink.lastIndexOf("&");
        int offset = 0;
        String offsetStr = nextOneDrivePageLink.substring(offsetIndex, andIndex).replace("offset=", "");
        AppLog.d(TAG, "offsetStr: " + offsetStr);
        // If the text is not a number, the failure is logged and offset stays 0, so the first page
        // is requested again.
        try {
          offset = Integer.parseInt(offsetStr);
        } catch (Exception e) {
          AppLog.w(TAG, "Exception [" + e + "]");
        }
        loadFilesRequest.setOffset(offset);
        loadFilesRequest.setLimit(100);
      }

    } else if (cloudType == 5) {
      loadFilesRequest.setFolderId(boxFolderID);

      // An empty list means a new listing, so skipped items from an earlier folder must not shift
      // the offset.
      if (fileList.size() == 0) {
        unsupportedFileCount = 0;
      }

      // Box counts skipped items in its positions. Example: after a first page of 100 where 3
      // items were unsupported, fileList holds 97, so the next offset is 97 + 3 = 100.
      loadFilesRequest.setOffset(fileList.size() + unsupportedFileCount);
      loadFilesRequest.setLimit(100);

    }

    return loadFilesRequest;
  }

  @Override
  public void onFileFetchingComplete(BaseResponse response) {

    loadingProgressBar.setVisibility(View.GONE);
    fileBrowserListview.setVisibility(View.VISIBLE);

    AppLog.e(TAG, "CloudType: " + ((LoadFilesResponse) response).getCloudType());

    // -1 makes the Box part of the pagination test below false for other clouds: with size 0 or
    // more, size < -1 - unsupported - 1 never holds.
    totalRecords = -1;
    int cloudType = ((LoadFilesResponse) response).getCloudType();
    if (cloudType == 2) {
      // Only the cursor of the responding cloud is updated; the others keep their values.
      nextGDPageLink = ((LoadFilesResponse) response).getNextPageLink();

    } else if (cloudType == 5) {

      totalRecords = ((LoadFilesResponse) response).getTotal();
      // Added up across pages, because each Box page can skip a different number of items.
      unsupportedFileCount += ((LoadFilesResponse) response).getUnsupportedFileCount();

    } else if (cloudType == 4) {

      nextOneDrivePageLink = ((LoadFilesResponse) response).getNextPageLink();

    }

    ArrayList<IAnnotateFile> pdfList = ((LoadFilesResponse) response).getFileList();

    AppLog.e(TAG, "pdfList.size: " + pdfList.size());

    // Pages accumulate: new items are appended, then the whole list is sorted again, so items from
    // an earlier page can move.
    fileList.addAll(pdfList);

    sortByAlphabets(fileList);

    if (fileList.isEmpty()) {
      noFilesTextView.setVisibility(View.VISIBLE);
    } else {
      noFilesTextView.setVisibility(View.GONE);
    }

    // The adapter is normally created in onViewCreated; this path only runs if it does not exist
    // yet.
    if (adapter == null) {
      boolean needPaginaion = false;
      AppLog.e(TAG, "label: " + currentCloudName);
      adapter = new CloudFileBrowserAdapter(getActivity(), fileList, needPaginaion, false, isExport);
      ((CloudFileBrowserAdapter) adapter).setOnFileCheckedChangeListener(this);
      ((CloudFileBrowserAdapter) adapter).setOnFileLayoutSelectedListener(this);
      ((CloudFileBrowserAdapter) adapter).setFileListUpdateListener(this);
      fileBrowserListview.setAdapter(adapter);
    }

    AppLog.d(TAG, "totalRecords: " + totalRecords);

    // More pages are offered when either page link remains, or when Box has not delivered enough
    // items. Example: total 250, 5 unsupported, 200 loaded gives 200 < 244, so pagination stays
    // on.
    if (!TextUtils.isEmpty(nextGDPageLink) || fileList.size() < totalRecords - unsupportedFileCount - 1 || !TextUtils.isEmpty(nextOneDrivePageLink)) {
      ((CloudFileBrowserAdapter) adapter).setNeedPagination(true);
    } else {
      ((CloudFileBrowserAdapter) adapter).setNeedPagination(false);
    }

    // Items of the new page that were selected before get their checkmark back.
    updateSelectedFiles();

    ((CloudFileBrowserAdapter) adapter).webRequestCompleted();

    updateSelectionCount();
    adapter.notifyDataSetChanged();
  }

  @Override
  public void OnFileLayoutSelected(int position) {

    AppLog.d(TAG, "OnFileLayoutSelectedCalled");
    if (mGetDirAsynTask != null) {
      AppLog.e(TAG, "status: " + mGetDirAsynTask.getStatus());
    }
    // Taps are ignored while a listing is pending or running, so a second tap cannot start a
    // competing load.
    if (mGetDirAsynTask == null || (mGetDirAsynTask.getStatus() != AsyncTask.Status.PENDING && mGetDirAsynTask.getStatus() != AsyncTask.Status.RUNNING)) {

      IAnnotateFile selectedFile = (IAnnotateFile) adapter.getItem(position);
      // Only cloud entries react; anything else in the list is ignored.
      if (selectedFile instanceof CloudFile) {

        if (!Utils.isNetworkAvailable(getActivity())) {
          Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
          return;
        }

        AppLog.e(TAG, "isFolder: " + selectedFile.isFolder());

        // Opening a folder drops the selection and the list, moves the cursor, pushes the folder
        // onto the stored trail, redraws the breadcrumb and lists the folder.
        if (selectedFile.isFolder()) {

          if (folderNameLayout.getVisibility() != View.VISIBLE) {
            folderNameLayout.setVisibility(View.VISIBLE);
            selectedCloudNameText.setVisibility(View.GONE);
          }

          selectedFiles.clear();
          updateSelectionCount();

          fileList.clear();
          if (mGetDirAsynTask != null) {
            mGetDirAsynTask.cancel(true);
          }

          AppLog.e(TAG, "isInCloud: " + CloudWrapper.getInstance(getActivity()).isInCloud());
          AppLog.e(TAG, "Type: " + selectedFile.getStorageType());
          if (CloudWrapper.getInstance(getActivity()).isInCloud()) {

            // These are the item's storage type codes (4 Google Drive folder id, 7 Box, 6
            // OneDrive, 3 Dropbox path). They are a separate number space from the CloudWrapper
            // cloud type codes used in getLoadFilesRequest.
            if (selectedFile.getStorageType() == 4) {
              gdFolderId = ((CloudFile) selectedFile).getId();

              nextGDPageLink = null;

            } else if (selectedFile.getStorageType() == 7) {
              boxFolderID = ((CloudFile) selectedFile).getCloudFileId();
            } else if (selectedFile.getStorageType() == 6) {
              currOneDriveId = ((CloudFile) selectedFile).getId();
              nextOneDrivePageLink = null;
            }

            // The Dropbox path is also stored in Model, which onResume reads back.
            if (selectedFile.getStorageType() == 3) {
              currentCloudPath = ((DropboxFile) selectedFile).getCloudPath();
              Model.getInstance().setCurrentCloudPath(currentCloudPath);
            }

            // Read, append, write back: the trail is persisted before the breadcrumb reads it
            // again.
            ArrayList<CloudFile> cloudFileList = getCloudFolderList(getActivity());
            cloudFileList.add((CloudFile) selectedFile);
            updateFolderStructureMap(getActivity(), cloudFileList);

            getParentChildFolderName();

            // The request is built after the cursor changes above, so it targets the opened
            // folder.
            mGetDirAsynTask = new GetFilesTask(getLoadFilesRequest(CloudWrapper.getInstance(getActivity()).getCloudType(), getActivity()));
          }

          fileBrowserListview.setVisibility(View.GONE);
          loadingProgressBar.setVisibility(View.VISIBLE);

          mGetDirAsynTask.execute();

        } else {
          AppLog.e(TAG, "CloudType: " + selectedFile.getStorageType());
          if (CloudWrapper.getInstance(getActivity()).isInCloud()) {
            downloadCloudFile(selectedFile);
          }
        }
      }
    }

  }

  private void downloadCloudFile(IAnnotateFile selectedFile) {

    // The download itself is handled by the parent class's onCloudFileClicked.
    onCloudFileClicked(selectedFile);
  }

  @Override
  public void onDestroy() {
    AppLog.e(TAG, "onDestroy");
    // The task is cancelled and dropped so a late result does not reach a destroyed view.
    // Unregistering the bus listener balances the registration in onCreate.
    if (mGetDirAsynTask != null) {
      if (!mGetDirAsynTask.isCancelled()) {
        mGetDirAsynTask.cancel(true);
      }
      mGetDirAsynTask = null;
    }

    BusProvider.getBus().unregister(eventBusListener);
    super.onDestroy();
  }

  @Override
  public void onRequestCompleted(Response response) {
    // Replaces the stored remote whose name matches the response's remote. The old entry's obj is
    // carried over, and the whole list is written back under "remote_connections". With no match
    // the list is stored unchanged.
    if ("Update_Remote".equals(response.getName())) {
      CreateRemoteResponse remoteResponse = (CreateRemoteResponse) response;
      if (remoteResponse.isLoaded()) {
        Remote remote = remoteResponse.getRemote();
        if (remote != null) {
          ArrayList<Remote> remoteConnectionList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(), "remote_connections");
          int index = -1;
          for (Remote remoteData : remoteConnectionList) {
            if (remote.getName().equals(remoteData.getName())) {
              index = remoteConnectionList.indexOf(remoteData);
              break;
            }
          }

          if (index != -1) {
            remote.setObj(remoteConnectionList.get(index).getObj());
            remoteConnectionList.set(index, remote);
          }
          Utils.storeObject(getActivity(), "remote_connections", remoteConnectionList);
        }

      }

    } else {
      super.onRequestCompleted(response);
    }
  }

  /**
   * The trail source depends on the host. CloudFileBrowserActivity uses the stored map under
   * "cloud_folder_structure" keyed by cloudRemoteID; ExportActivity uses Model. Any other host
   * gets a new empty list. Callers edit the returned list and then persist it with
   * updateFolderStructureMap.
   */
  private ArrayList<CloudFile> getCloudFolderList(Activity activity) {
    ArrayList<CloudFile> cloudFolderList = new ArrayList<CloudFile>();
    if (activity instanceof CloudFileBrowserActivity) {
      HashMap<String, ArrayList<CloudFile>> folderStructureMap = (HashMap<String, ArrayList<CloudFile>>) Utils.retrieveObject(getActivity(), "cloud_folder_structure");
      cloudFolderList = folderStructureMap.get(cloudRemoteID);
    }

    else if (activity instanceof ExportActivity) {

      cloudFolderList = Model.getInstance().getCloudFolderList(activity);
    }

    return cloudFolderList;
  }

  /**
   * Sets the breadcrumb from the trail depth. More than 2 entries means inside a subfolder: back
   * arrow, "more" menu and the folder name. Exactly 2 means the cloud root: home icon and the
   * entry's name in the cloud name text. With 1 or 0 entries no view changes.
   */
  protected void getParentChildFolderName() {

    IAnnotateFile loadingDir = null;

    ArrayList<CloudFile> cloudFolderList = getCloudFolderList(getActivity());
    if (cloudFolderList.size() > 0) {
      loadingDir = cloudFolderList.get(cloudFolderList.size() - 1);
    }

    AppLog.e(TAG, "cloudFolderList.size: " + cloudFolderList.size());
    AppLog.e(TAG, "Name: " + loadingDir.getName());

    // Example: a trail of 3 entries whose last is "Reports" shows "Reports" next to the back arrow
    // and enables the popup of the two earlier entries.
    if (cloudFolderList.size() > 2) {
      myCloudImageView.setVisibility(View.GONE);

      cloudBackImage.setVisibility(View.VISIBLE);
      cloudArrowImage.setVisibility(View.GONE);
      folderNameLayout.setVisibility(View.VISIBLE);
      selectedCloudNameText.setVisibility(View.GONE);
      selectedCloudLayout.setVisibility(View.GONE);
      moreImageIcon.setVisibility(View.VISIBLE);
      cloudBackImage.setOnClickListener(this);
      moreImageIcon.setOnClickListener(this);

      parentFolderText.setText(loadingDir.getName());
    } else if (cloudFolderList.size() > 1) {

      myCloudImageView.setVisibility(View.VISIBLE);

      cloudBackImage.setVisibility(View.GONE);
      cloudArrowImage.setVisibility(View.VISIBLE);
      folderNameLayout.setVisibility(View.INVISIBLE);
      selectedCloudNameText.setVisibility(View.VISIBLE);
      selectedCloudLayout.setVisibility(View.VISIBLE);
      moreImageIcon.setVisibility(View.GONE);

      // Listeners are removed at the root, so the hidden back and more icons cannot be triggered.
      cloudBackImage.setOnClickListener(null);
      moreImageIcon.setOnClickListener(null);

      selectedCloudNameText.setText(loadingDir.getName());

    }

  }

  @Override
  public void onClick(View v) {

    if (v == cloudBackImage) {

      // Going up needs a network because the parent folder is listed again.
      if (!Utils.isNetworkAvailable(getActivity())) {
        Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
        return;
      }

      selectedFiles.clear();
      updateSelectionCount();
      if (CloudWrapper.getInstance(getActivity()).isInCloud()) {

        ArrayList<CloudFile> cloudFileList = getCloudFolderList(getActivity());

        // A single entry has no parent to return to.
        if (cloudFileList.size() == 1) {
          return;
        }

        loadCloudParentDir(false);

      }

    } else if (v == myCloudImageView) {
      loadHome();
    } else if (v == selectedCloudImageView) {
      // Tapping the cloud icon returns to the root of the connection this fragment was opened
      // with.
      selectedFiles.clear();
      updateSelectionCount();
      loadFiles(rootStorageOption);
    } else if (v == searchImageView) {

      CloudFileSearchResultsFragment searchFragment = new CloudFileSearchResultsFragment();

      // The search screen replaces this fragment in R.id.container and is added to the back stack,
      // so Back returns here.
      getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, searchFragment).addToBackStack("").commit();

    } else if (v == selectAllImageView) {

      AppLog.e(TAG, "isSelected: " + selectAllImageView.isSelected());

      // Select-all does nothing on an empty list.
      if (fileList == null || fileList.size() == 0) {
        return;
      }

      // The button's selected state works as a toggle. Selecting marks every file; deselecting
      // clears every entry and hides the bars.
      if (selectAllImageView.isSelected()) {
        importLayout.setVisibility(View.INVISIBLE);
        selectionLayout.setVisibility(View.GONE);

        selectAllImageView.setSelected(false);

        doSelectDeSelect(false);

      } else {
        importLayout.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);

        selectAllImageView.setSelected(true);

        doSelectDeSelect(true);
      }
    } else if (v == importLayout) {

      downloadSelectedFiles();

    } else if (v == moreImageIcon) {

      AppLog.e(TAG, "FolderSize: " + Model.getInstance().getCloudFolderList(getActivity()).size());
      showCloudFolderList();
    }

  }

  /**
   * With refresh false it pops the current folder and lists its parent. With refresh true it lists
   * whatever is already on top of the trail (after the popup trimmed it, or on resume). It then
   * sets the breadcrumb, picks the cursor from the top entry's class and starts a fresh listing.
   */
  private void loadCloudParentDir(boolean refresh) {

    selectedFiles.clear();
    updateSelectionCount();

    if (mGetDirAsynTask != null) {
      mGetDirAsynTask.cancel(true);
    }

    IAnnotateFile loadingDir = null;

    ArrayList<CloudFile> cloudFolderList = getCloudFolderList(getActivity());
    int size = cloudFolderList.size();

    AppLog.e(TAG, "Size: " + size);

    // An empty trail sends the host home, but the method still goes on and lists the cloud root
    // with the default cursors.
    if (size < 1) {
      loadHome();
    }

    if (!refresh) {
      if (cloudFolderList.size() > 0) {
        cloudFolderList.remove(cloudFolderList.size() - 1);

        updateFolderStructureMap(getActivity(), cloudFolderList);
      }
      // Popping changes the shown folder, so the folder-name view's stored values are reset.
      parentFolderText.resetValues();
    }
    if (cloudFolderList.size() > 0) {
      loadingDir = cloudFolderList.get(cloudFolderList.size() - 1);
    }

    if (cloudFolderList.size() > 2) {
      myCloudImageView.setVisibility(View.GONE);

      cloudBackImage.setVisibility(View.VISIBLE);
      cloudArrowImage.setVisibility(View.GONE);
      folderNameLayout.setVisibility(View.VISIBLE);
      selectedCloudNameText.setVisibility(View.GONE);
      selectedCloudLayout.setVisibility(View.GONE);
      moreImageIcon.setVisibility(View.VISIBLE);
      cloudBackImage.setOnClickListener(this);
      moreImageIcon.setOnClickListener(this);

      parentFolderText.setText(loadingDir.getName());
    } else if (cloudFolderList.size() > 1) {
      myCloudImageView.setVisibility(View.VISIBLE);

      cloudBackImage.setVisibility(View.GONE);
      cloudArrowImage.setVisibility(View.VISIBLE);
      folderNameLayout.setVisibility(View.INVISIBLE);
      selectedCloudNameText.setVisibility(View.VISIBLE);
      selectedCloudLayout.setVisibility(View.VISIBLE);
      moreImageIcon.setVisibility(View.GONE);

      cloudBackImage.setOnClickListener(null);
      moreImageIcon.setOnClickListener(null);

      selectedCloudNameText.setText(loadingDir.getName());
    }

    // The network check comes after the trail and breadcrumb changes. When offline the pop has
    // already been persisted, but nothing is listed.
    if (!Utils.isNetworkAvailable(getActivity())) {
      Utils.displayShortToast(getString(R.string.toast_no_network_connection), getActivity());
      return;
    }

    // Without a top entry every cloud cursor goes back to its root value.
    if (loadingDir == null) {
      gdFolderId = "root";

      boxFolderID = "0";

      currOneDriveId = "me/skydrive";

      currentCloudPath = "/";

    } else {

      AppLog.e(TAG, "loadingDir: " + loadingDir);
      AppLog.e(TAG, "Name: " + loadingDir.getName());

      // The cursor is chosen by the entry's class, not by the storage type code used in
      // OnFileLayoutSelected. For Dropbox the cloud file id serves as the path.
      if (loadingDir instanceof GDFile) {
        gdFolderId = ((CloudFile) loadingDir).getId();
      } else if (loadingDir instanceof BoxFileItem) {
        boxFolderID = ((CloudFile) loadingDir).getId();
      } else if (loadingDir instanceof OneDriveFile) {
        currOneDriveId = ((CloudFile) loadingDir).getId();
      } else if (loadingDir instanceof DropboxFile) {
        currentCloudPath = ((CloudFile) loadingDir).getCloudFileId();
      }

    }

    // Page links belong to the folder being left, so they are cleared before the new listing.
    nextGDPageLink = null;
    nextOneDrivePageLink = null;

    loadingProgressBar.setVisibility(View.VISIBLE);
    fileBrowserListview.setVisibility(View.GONE);
    noFilesTextView.setVisibility(View.GONE);

    if (mGetDirAsynTask != null) {
      mGetDirAsynTask.cancel(true);
    }

    fileList.clear();
    mGetDirAsynTask = new GetFilesTask(getLoadFilesRequest(CloudWrapper.getInstance(getActivity()).getCloudType(), getActivity()));

    mGetDirAsynTask.execute();

  }

  /**
   * Persists the trail back where getCloudFolderList reads it. For CloudFileBrowserActivity the
   * whole stored map is read, this remote's entry replaced, and the map stored again.
   */
  private void updateFolderStructureMap(Activity activity, ArrayList<CloudFile> cloudFileList) {
    if (activity instanceof CloudFileBrowserActivity) {

      HashMap<String, ArrayList<CloudFile>> folderStructureMap = (HashMap<String, ArrayList<CloudFile>>) Utils.retrieveObject(getActivity(), "cloud_folder_structure");
      folderStructureMap.put(cloudRemoteID, cloudFileList);
      Utils.storeObject(getActivity(), "cloud_folder_structure", folderStructureMap);
    }

    else if (activity instanceof ExportActivity) {

      Model.getInstance().setCloudFolderList(cloudFileList, getActivity());
    }
  }

  /**
   * Always consumes Back. It leaves the cloud when offline with a non-empty trail, or when at the
   * cloud root (2 entries). Otherwise it goes up one folder.
   */
  @Override
  public boolean onBackPressed() {
    AppLog.i(TAG, " on back pressed");

    ArrayList<CloudFile> cloudFolderList = getCloudFolderList(getActivity());

    if (!Utils.isNetworkAvailable(getActivity())) {
      Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());

      // Offline the parent cannot be listed, so the trail, stored path and storage option are
      // cleared and the host goes home.
      if (cloudFolderList.size() != 0) {
        Model.getInstance().setCurrentCloudPath("");
        Model.getInstance().setStorageOption(null, getActivity());
        ArrayList<CloudFile> cloudFileList = getCloudFolderList(getActivity());
        cloudFileList.clear();
        updateFolderStructureMap(getActivity(), cloudFileList);
        loadHome();
        return true;
      }
    }

    String parentFileName = parentFolderText.getText().toString();
    AppLog.d(TAG, "parentFileName: " + parentFileName);
    AppLog.d(TAG, "CloudFolderSize: " + Model.getInstance().getCloudFolderList(getActivity()).size());
    // A trail of 2 is the cloud root, so Back leaves the cloud and clears the same state as above.
    if (cloudFolderList == null || cloudFolderList.size() == 2) {
      Model.getInstance().setCurrentCloudPath("");
      Model.getInstance().setStorageOption(null, getActivity());
      ArrayList<CloudFile> cloudFileList = getCloudFolderList(getActivity());
      cloudFileList.clear();
      updateFolderStructureMap(getActivity(), cloudFileList);
      loadHome();
      return true;
    } else {
      selectedFiles.clear();
      updateSelectionCount();
      if (CloudWrapper.getInstance(getActivity()).isInCloud()) {
        loadCloudParentDir(false);
      }
    }

    return true;
  }

  /**
   * "Home" means leaving this screen: the browser host handles its own back, and the export host
   * closes the export.
   */
  private void loadHome() {
    if (getActivity() instanceof CloudFileBrowserActivity) {

      ((CloudFileBrowserActivity) getActivity()).handleBack();
    }

    else if (getActivity() instanceof ExportActivity) {
      ((ExportActivity) getActivity()).closeExport();
    }

  }

  /**
   * Collections.sort is stable, so sorting by name first and then by folder flag keeps names in
   * order inside each group. Example: [b.pdf, C dir, a.pdf, A dir] becomes [A dir, C dir, a.pdf,
   * b.pdf].
   */
  protected void sortByAlphabets(ArrayList<IAnnotateFile> filesList) {
    Collections.sort(filesList, new SortFileName());
    Collections.sort(filesList, new SortFolder());
  }

  public class SortFileName implements Comparator<IAnnotateFile> {
    @Override
    public int compare(IAnnotateFile f1, IAnnotateFile f2) {
      // Case is ignored, so "alpha" and "Alpha" compare as equal and keep their earlier order.
      return String.CASE_INSENSITIVE_ORDER.compare(f1.getName(), f2.getName());
    }
  }

  public class SortFolder implements Comparator<IAnnotateFile> {
    @Override
    public int compare(IAnnotateFile f1, IAnnotateFile f2) {

      // Folders sort before files; two folders or two files compare equal, which lets the stable
      // sort keep the name order.
      return (f1.isFolder() == f2.isFolder() ? 0 : (f1.isFolder() && !f2.isFolder()) ? -1 : 1);
    }
  }

  public void setCloudListener(CloudListener cloudListener) {
    this.cloudListener = cloudListener;
  }

  /**
   * Called by the adapter when the user reaches the end of the list. The list is not cleared, so
   * the next page is appended. It branches on the root connection's cloud type; a Dropbox
   * connection matches no branch and nothing happens.
   */
  @Override
  public void updateFileList() {

    if (rootStorageOption.cloudType == StorageOption.CloudType.GDRIVE) {

      AppLog.e(TAG, "nextPageLink: " + nextGDPageLink);

      // With no link left, paging is switched off and the adapter's loading state ends.
      if (!TextUtils.isEmpty(nextGDPageLink)) {
        mGetDirAsynTask = new GetFilesTask(getLoadFilesRequest(2, getActivity()));

        mGetDirAsynTask.execute();

      } else {
        ((CloudFileBrowserAdapter) adapter).setNeedPagination(false);
        ((CloudFileBrowserAdapter) adapter).webRequestCompleted();
        adapter.notifyDataSetChanged();
      }

    } else if (rootStorageOption.cloudType == StorageOption.CloudType.BOX) {
      AppLog.e(TAG, "totalRecords: " + totalRecords);
      // Example: total 250 with 200 loaded gives 200 < 249, so another page is fetched. Unlike the
      // test in onFileFetchingComplete, unsupported items are not subtracted here.
      if (fileList.size() < totalRecords - 1) {
        mGetDirAsynTask = new GetFilesTask(getLoadFilesRequest(5, getActivity()));

        mGetDirAsynTask.execute();
      } else {
        ((CloudFileBrowserAdapter) adapter).setNeedPagination(false);
        ((CloudFileBrowserAdapter) adapter).webRequestCompleted();
        adapter.notifyDataSetChanged();
      }
    } else if (rootStorageOption.cloudType == StorageOption.CloudType.ONE_DRIVE) {

      if (!TextUtils.isEmpty(nextOneDrivePageLink)) {

        mGetDirAsynTask = new GetFilesTask(getLoadFilesRequest(4, getActivity()));

        mGetDirAsynTask.execute();

      } else {
        ((CloudFileBrowserAdapter) adapter).setNeedPagination(false);
        ((CloudFileBrowserAdapter) adapter).webRequestCompleted();
        adapter.notifyDataSetChanged();
      }

    }

  }

  /**
   * Selecting marks only non-folder entries and rebuilds selectedFiles from them. Deselecting
   * clears the flag on every entry, folders included.
   */
  private void doSelectDeSelect(boolean isSelectAll) {

    if (isSelectAll) {

      selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);

      selectedFiles.clear();

      for (int i = 0; i < fileList.size(); i++) {

        IAnnotateFile iAnnotateFile = fileList.get(i);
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

        IAnnotateFile iAnnotateFile = fileList.get(i);
        iAnnotateFile.setSelected(false);

      }
      adapter.notifyDataSetChanged();
    }

    selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));

  }

  /**
   * Sets the select-all state from the selected count against the number of files. Equal means all
   * selected, fewer means partial. A count of 0 then hides both bars and shows the normal icon,
   * overriding the icon chosen earlier.
   */
  private void updateSelectionCount() {

    selectAllImageView.setSelected(false);

    int fileListSize = getFileListSize();
    selectionLayout.setVisibility(View.VISIBLE);
    importLayout.setVisibility(View.VISIBLE);

    // Example: 4 files with 4 selected shows the all-selected icon; with 2 selected it shows the
    // active icon.
    if (selectedFiles.size() == fileListSize) {
      selectAllImageView.setSelected(true);

      selectAllImageView.setImageResource(R.drawable.btn_tickmark_selected_all);

    } else if (selectedFiles.size() < fileListSize) {
      selectAllImageView.setImageResource(R.drawable.btn_tickmark_active);
    }

    if (selectedFiles.size() == 0) {
      importLayout.setVisibility(View.INVISIBLE);
      selectionLayout.setVisibility(View.GONE);

      selectAllImageView.setImageResource(R.drawable.btn_tickmark_normal);
    }

    selectedFileCountText.setText(getFilesSeletedCountMessage(selectedFiles.size()));
  }

  /**
   * Besides formatting the text, it recolours the count view: orange when something is selected,
   * grey otherwise.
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
   * Folders cannot be selected, so only files count toward "all selected".
   */
  private int getFileListSize() {

    int count = 0;
    for (int i = 0; i < fileList.size(); i++) {

      IAnnotateFile iAnnotateFile = fileList.get(i);
      if (!iAnnotateFile.isFolder()) {
        count++;
      }

    }

    return count;
  }

  private void downloadSelectedFiles() {

    AppLog.e(TAG, "downloadSelectedFiles: " + selectedFiles.size());

    // The network is checked once; each selected file is then passed to the same download path as
    // a single tap.
    if (!Utils.isNetworkAvailable(getActivity())) {
      Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
      return;
    }
    
    for (IAnnotateFile selectedFile : selectedFiles) {

      downloadCloudFile(selectedFile);
    }
  }

  /**
   * Returns false on the first selected file whose type is not "PDF", and true for an empty
   * selection.
   */
  private boolean validateSelectedFiles() {
    for (IAnnotateFile selectedFile : selectedFiles) {
      if (!selectedFile.getFileType().equals("PDF")) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The action bar is restyled and titled according to the host, either the cloud browser or the
    // export screen.
    getActivity().invalidateOptionsMenu();
    ActionBar bar = getActivity().getActionBar();

    bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.cloud_action_bar_bg));

    if (getActivity() instanceof CloudFileBrowserActivity) {
      Utils.setActionBarCustomLayout(getActivity(), bar, getString(R.string.get_file_from_cloud), getResources().getColor(R.color.white));
    } else if (getActivity() instanceof ExportActivity) {
      Utils.setActionBarCustomLayout(getActivity(), bar, getString(R.string.export_to_cloud), getResources().getColor(R.color.white));
    }

    // Restores the position from Model. A cloud option re-applies the cloud setup, resumes the
    // stored Dropbox path and either re-lists the top of a deep trail or lists the root. A local
    // option resets the cloud and lists its path.
    StorageOption storageOption = Model.getInstance().getStorageOption(getActivity());
    AppLog.d(TAG, "storageOption: " + storageOption);
    if (storageOption != null) {

      AppLog.d(TAG, "storageOption.type: " + storageOption.type);
      AppLog.e(TAG, "folderList: " + Model.getInstance().getCloudFolderList(getActivity()).size());
      if (storageOption.type == StorageOption.Type.CLOUD) {
        initCloud(storageOption);
        CloudWrapper.getInstance(getActivity()).getCloudType();
        AppLog.e(TAG, "cloudType: " + storageOption.cloudType);
        if (storageOption.cloudType == StorageOption.CloudType.DROPBOX) {
          currentCloudPath = Model.getInstance().getCurrentCloudPath();
          // The Dropbox wrapper is only set up again when a path was stored.
          if (!TextUtils.isEmpty(currentCloudPath)) {
            IADropboxWrapper.getInstance(getActivity()).setRemoteId(storageOption.remoteId);
            IADropboxWrapper.getInstance(getActivity()).init(getActivity());
          }
        }

        folderNameLayout.setVisibility(View.VISIBLE);
        selectedCloudNameText.setVisibility(View.GONE);

        currentCloudName = storageOption.label;
        cloudRemoteID = storageOption.remoteId;

        currentDir = null;
        AppLog.e(TAG, "folderSize: " + Model.getInstance().getCloudFolderList(getActivity()).size());

        // More than 2 entries means a subfolder was open, so it is reloaded in place (refresh
        // true) instead of popping it.
        if (getCloudFolderList(getActivity()).size() > 2) {
          loadCloudParentDir(true);
        } else {
          loadFiles(storageOption);
        }
      } else if (storageOption.type == StorageOption.Type.INTERNAL || storageOption.type == StorageOption.Type.SD_CARD) {
        // Local storage leaves cloud mode before listing the directory given by the option's path.
        CloudWrapper.getInstance(getActivity()).resetCloud();

        currentDir = new File(storageOption.path);

        loadFiles(storageOption.type);
      }

    }
  }

  @Override
  public void onPause() {
    super.onPause();
    AppLog.e(TAG, "folderList: " + Model.getInstance().getCloudFolderList(getActivity()).size());
  }

  private void updateSelectedFiles() {
    // Nothing to restore when either list is empty.
    if (selectedFiles.size() == 0 || fileList.size() == 0) {
      return;
    }

    String selectedFileId = "";
    String iannotateFileId = "";
    // Matching uses cloud file ids because a reload creates new item objects. Each selected file
    // marks at most one list entry.
    for (IAnnotateFile selectedFile : selectedFiles) {
      selectedFileId = ((CloudFile) selectedFile).getCloudFileId();
      for (IAnnotateFile iannotateFile : fileList) {
        iannotateFileId = ((CloudFile) iannotateFile).getCloudFileId();
        if (selectedFileId.equals(iannotateFileId)) {
          iannotateFile.setSelected(true);
          break;
        }
      }
    }
  }

  /**
   * Opens a popup listing every trail entry except the folder on screen. On tablets the popup is
   * placed at the centred coordinates. The "more" icon shows an active look while the popup is
   * open and goes back to normal on dismiss.
   */
  private void showCloudFolderList() {

    RelativeLayout folderList = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popup_folder_list, null);

    folderListPopUp = new FloatingWindow(getActivity(), folderList);

    ListView folderListView = (ListView) folderList.findViewById(R.id.cloud_folder_list);

    ArrayList<CloudFile> cloudFolderList = new ArrayList<CloudFile>();

    // every folder except the one currently shown
    for (int i = 0; i < getCloudFolderList(getActivity()).size() - 1; i++) {

      cloudFolderList.add(getCloudFolderList(getActivity()).get(i));
    }

    folderListView.setAdapter(new CloudFolderListAdapter(getActivity(), cloudFolderList));

    folderListView.setOnItemClickListener(cloudFolderItemClickListener);

    folderListPopUp.setOnDismissListener(new FloatingWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        moreImageIcon.setImageResource(R.drawable.ic_more_dark);
        moreImageIcon.setBackgroundColor(0);
      }
    });

    if (Utils.isTabletDevice(getActivity())) {
      folderListPopUp.setFromDialog(true);
      folderListPopUp.setTablet(true);
      folderListPopUp.setyPosition(yPosition);
      folderListPopUp.setxPosition(xPosition);
    }

    folderListPopUp.show(moreImageIcon);

    moreImageIcon.setImageResource(R.drawable.ic_more);
    moreImageIcon.setBackgroundResource(R.drawable.more_bg_active);
  }

  /**
   * Dismisses the popup created by the last call to showCloudFolderList.
   */
  public void dismissPopup() {
    folderListPopUp.dismiss();
  }

  /**
   * Shows the trail entries of the folder popup, each with an icon from getCloudIcon and its name.
   */
  private class CloudFolderListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CloudFile> cloudFolderList;

    public CloudFolderListAdapter(Context context, ArrayList<CloudFile> cloudFolderList) {
      mContext = context;
      this.cloudFolderList = cloudFolderList;
    }

    @Override
    public int getCount() {
      return cloudFolderList != null ? cloudFolderList.size() : 0;
    }

    @Override
    public Object getItem(int index) {
      return cloudFolderList != null ? cloudFolderList.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
      final ViewHolder holder;
      // Standard view-holder reuse: the child views are looked up once per inflated row and kept
      // in the tag.
      if (view == null) {
        holder = new ViewHolder();
        view = LayoutInflater.from(mContext).inflate(R.layout.cloud_folder_list_item, parent, false);
        holder.cloudFolderImage = (ImageView) view.findViewById(R.id.cloud_folder_image);
        holder.cloudFolderNameText = (TextView) view.findViewById(R.id.cloud_folder_name_text);

        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      CloudFile cloudFolder = (CloudFile) getItem(pos);

      holder.cloudFolderNameText.setText(cloudFolder.getName());
      holder.cloudFolderImage.setImageResource(getCloudIcon(cloudFolder));

      return view;
    }

    private class ViewHolder {

      private ImageView cloudFolderImage;
      private TextView cloudFolderNameText;

    }

  }

  /**
   * Recognises a cloud's root folder by the same values used as the default cursors. The checks
   * run in order: the Dropbox path "/" through getCloudFileId, then "0", "me/skydrive" and "root"
   * through getId. Any other entry gets the plain folder icon.
   */
  private int getCloudIcon(CloudFile cloudFolder) {
    if (cloudFolder instanceof CloudRootDirectory) {
      return R.drawable.ic_my_cloud;
    } else if (cloudFolder.getCloudFileId().equals("/")) {
      return R.drawable.ic_dropbox_dark;
    } else if (cloudFolder.getId().equals("0")) {
      return R.drawable.ic_box_dark;
    } else if (cloudFolder.getId().equals("me/skydrive")) {
      return R.drawable.ic_onedrive_dark;
    } else if (cloudFolder.getId().equals("root")) {
      return R.drawable.ic_drive_dark;
    } else {
      return R.drawable.ic_folder_big;
    }
  }

  /**
   * Handles a tap in the folder popup. Position 0 leaves the cloud, clearing the trail and stored
   * state. Any other position trims the trail so the tapped entry is on top, then re-lists it.
   */
  private AdapterView.OnItemClickListener cloudFolderItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      AppLog.e(TAG, "position: " + position);

      if (position == 0) {

        Model.getInstance().setCurrentCloudPath("");
        Model.getInstance().setStorageOption(null, getActivity());

        ArrayList<CloudFile> cloudFileList = getCloudFolderList(getActivity());
        cloudFileList.clear();
        updateFolderStructureMap(getActivity(), cloudFileList);

        loadHome();
      } else {
        if (!Utils.isNetworkAvailable(getActivity())) {
          Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
          folderListPopUp.dismiss();
          return;
        }

        // Entries are removed from the end until the size is position + 1. Example: with 5 entries
        // and position 2, indices 4 and 3 are removed, leaving index 2 on top.
        for (int i = getCloudFolderList(getActivity()).size(); i > position + 1; i--) {
          ArrayList<CloudFile> cloudFileList = getCloudFolderList(getActivity());
          cloudFileList.remove(i - 1);
          updateFolderStructureMap(getActivity(), cloudFileList);
        }

        // refresh true lists the new top entry without popping it again.
        loadCloudParentDir(true);
      }
      AppLog.e(TAG, "Size: " + Model.getInstance().getCloudFolderList(getActivity()).size());
      folderListPopUp.dismiss();
    }
  };

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // A popup placed for the old orientation would be in the wrong spot, so it is closed and the
    // position recomputed.
    if (folderListPopUp != null && folderListPopUp.isShowing()) {
      folderListPopUp.dismiss();
    }

    calculateXYPos();
  }

  /**
   * Centres the host's popup size on the display. Example: a 1280x800 display with a 600x400 popup
   * gives x = 340 and y = 200. For other hosts the size stays 0 and the result is the screen
   * centre.
   */
  private void calculateXYPos() {
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    int screenHeight = display.getHeight();
    int screenWidth = display.getWidth();

    int dialogHeight = 0;
    int dialogWidth = 0;

    if (getActivity() instanceof CloudFileBrowserActivity) {

      dialogWidth = ((CloudFileBrowserActivity) getActivity()).popupWidth;
      dialogHeight = ((CloudFileBrowserActivity) getActivity()).popupHeight;

    } else if (getActivity() instanceof ExportActivity) {

      dialogHeight = ((ExportActivity) getActivity()).popupHeight;
      dialogWidth = ((ExportActivity) getActivity()).popupWidth;

    }

    yPosition = (screenHeight - dialogHeight) / 2;
    xPosition = (screenWidth - dialogWidth) / 2;
  }

  private void updateCloudName() {
    ArrayList<CloudFile> cloudFileList = getCloudFolderList(getActivity());
    // Entry 1 of the trail is renamed to this connection's label and saved back.
    cloudFileList.get(1).setName(rootStorageOption.label);
    updateFolderStructureMap(getActivity(), cloudFileList);
  }

  private class EventBusListener {
    @Subscribe
    public void onCloudFileDownloadComplete(CloudFileDownloadCompleted event) {
      AppLog.d(TAG, "onCloudFileDownloadComplete");
      IAnnotateFile iAnnotateFile = event.iAnnotateFile;
      boolean isDownloadSuccess = event.isDownloadSuccess;
      // On success the matching item's state is updated through the parent's updatePdfList, then
      // the host activity is finished.
      if (isDownloadSuccess) {
        if (iAnnotateFile instanceof CloudFile) {
          updatePdfList(event.fileState, iAnnotateFile);
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        getActivity().finish();
      } else {

        if (iAnnotateFile instanceof CloudFile) {
          // On failure the list entry with the same cloud file id gets the event's state. Each
          // known cloud file class is cast and updated separately, and the search stops at the
          // first match.
          String downloadedCloudFileId = ((CloudFile) iAnnotateFile).getCloudFileId();
          if (fileList != null && !fileList.isEmpty()) {
            for (IAnnotateFile iAnnotate : fileList) {
              String listCloudFileId = ((CloudFile) iAnnotate).getCloudFileId();
              if (downloadedCloudFileId.equals(listCloudFileId)) {
                if (iAnnotate instanceof DropboxFile) {
                  DropboxFile dropboxFile = (DropboxFile) iAnnotate;
                  dropboxFile.setDownloadState(event.fileState);
                  break;
                } else if (iAnnotate instanceof GDFile) {
                  GDFile gdFile = (GDFile) iAnnotate;
                  gdFile.setDownloadState(event.fileState);
                  break;
                } else if (iAnnotate instanceof BoxFileItem) {
                  BoxFileItem boxFile = (BoxFileItem) iAnnotate;
                  boxFile.setDownloadState(event.fileState);
                  break;
                } else if (iAnnotate instanceof OneDriveFile) {
                  OneDriveFile onedriveFile = (OneDriveFile) iAnnotate;
                  onedriveFile.setDownloadState(event.fileState);
                  break;
                }
              }
            }
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      }
    }

    @Subscribe
    public void onFileStateUpdate(FileStateUpdateEvent fileStateUpdateEvent) {
      AppLog.e(TAG, "onFileStateUpdate, " + fileStateUpdateEvent.iannotateFile);
      IAnnotateFile updateFile = fileStateUpdateEvent.iannotateFile;
      if (updateFile != null) {
        for (IAnnotateFile iAnnotateFile : fileList) {
          if (iAnnotateFile instanceof CloudFile) {
            if (((CloudFile) updateFile).getCloudFileId().equals(((CloudFile) iAnnotateFile).getCloudFileId())) {
              ((CloudFile) iAnnotateFile).setDownloadState(2);
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
              break;
            }
          }
        }
      }
    }

    @Subscribe
    public void OnUpdateBoxAccessTokenEvent(UpdateBoxAccessTokenEvent mUpdateBoxAccessTokenEvent) {
      AppLog.e(TAG, "onUpdateBoxAccessTokenEvent");
      // Saves the new Box refresh token for the event's connection through CloudWrapper, using the
      // "box" type.
      CloudWrapper.updateRemoteWithUser(getActivity(), mUpdateBoxAccessTokenEvent.connectionName, mUpdateBoxAccessTokenEvent.remoteId, "box", mUpdateBoxAccessTokenEvent.refreshToken);

    }

  }

}
