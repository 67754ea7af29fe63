/*
 * Lets the user pick where a document comes from, either one of three on-device sources (photo
 * gallery, camera, device files) or one of the user's cloud connections, which can also be added,
 * renamed and deleted here. The list starts from the cached "remote_connections" object and is
 * rebuilt when the delayed Get_Remotes request returns; the Create, Delete and Update replies
 * change both the list and that cache. Picked files come back through onActivityResult, and photos
 * are written to JPEG and passed to CloudFileDownloadService. Bus events then finish the host
 * activity, gated by canFinish and deviceFileSelection. Rename mode is shared state
 * (renamePosition, renameCloudConnName, cloudListScrollingDisabled) that is set in onRename and
 * cleared by RenameViewHandler.hideRenameUi.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.rendavan.android.iannotate.R;
import com.rendavan.ia4.Session;
import com.rendavan.ia4.SessionManager;
import com.rendavan.iannotate.CloudConnectionManager;
import com.rendavan.iannotate.CloudFileBrowserActivity;
import com.rendavan.iannotate.InternalConnectionsActivity;
import com.rendavan.iannotate.cloud.CloudWrapper;
import com.rendavan.iannotate.cloud.IADropboxWrapper;
import com.rendavan.iannotate.codec.GetRemoteCodec;
import com.rendavan.iannotate.dto.CreateRemoteResponse;
import com.rendavan.iannotate.dto.FileConversionRequest;
import com.rendavan.iannotate.dto.GetRemoteRequest;
import com.rendavan.iannotate.dto.GetRemoteResponse;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.CloudFileDownloadCompleted;
import com.rendavan.iannotate.eventbus.FileConversionCompleted;
import com.rendavan.iannotate.eventbus.ImageConversionEvent;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudRootDirectory;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.OnCloudConnectionEditListener;
import com.rendavan.iannotate.model.OnCloudConnectionSelectedListener;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.service.CloudFileDownloadService;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.Constants.ImportType;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.util.StorageOption.CloudType;
import com.rendavan.iannotate.util.StorageOption.Type;
import com.rendavan.iannotate.util.Utils;
import com.rendavan.iannotate.view.FloatingWindow;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Host activities must implement AddCloudFragmentCompliant, because onAddCloudConnection casts
 * getActivity() to it. The fragment also acts as the adapter's listener for row taps and for
 * rename and delete.
 */
public class AddFileFragment_V2 extends BaseFragment implements OnClickListener,
        OnCloudConnectionSelectedListener, OnCloudConnectionEditListener {
	
    ListView connectionsListView;
    LinearLayout addCloudLayout;
    /**
     * While true, the list's touch listener consumes ACTION_MOVE so the row being renamed stays on
     * screen; only the rename UI sets and clears it.
     */
    private boolean cloudListScrollingDisabled;
    private ConnectionListAdapter connectionAdapter;
    /**
     * Shared with ConnectionListAdapter by reference, so changes here show after
     * notifyDataSetChanged without building a new adapter.
     */
    private ArrayList<StorageOption> connectionsList = new ArrayList<>();
    private static final String TAG = AddFileFragment_V2.class.getSimpleName();
    private FloatingWindow addCloudPopup;

    //Cloud types & codes
    private static final int CLOUD_DROPBOX = 0;
    private static final int CLOUD_GDRIVE = 1;
    private static final int CLOUD_BOX = 2;
    private static final int CLOUD_ONE_DRIVE = 3;

    /**
     * Root folder on external storage; captured and gallery images go to its "Images" subfolder.
     */
    private static final String IANNOTATE_DIR = Environment.getExternalStorageDirectory().getPath() + "/iAnnotate";
    private static final String THE_CAMERA_IMAGE_FILE = IANNOTATE_DIR + "/image_camera.jpg";
    /**
     * Absolute path of the empty file capturePhoto creates for the camera to fill; read back when
     * result 200 arrives.
     */
    private String cameraImgPath;
    /**
     * When false, a pick from the gallery, camera or device is in progress, and the download and
     * conversion bus handlers must not finish the activity for other events.
     */
    private boolean canFinish = true;
    /**
     * Set only while the device file picker is open, so onFileConversionCompleted can still finish
     * the activity even though canFinish is false.
     */
    private boolean deviceFileSelection = false;
    /**
     * Base name for saved photos; also the substring getSessionNames filters on, so new image
     * names avoid existing photo sessions.
     */
    private static final String IMAGE_FILE_NAME = "photo";
    /**
     * Resized bitmap handed from onActivityResult to ConvertTask, which compresses it off the main
     * thread.
     */
    private Bitmap imageBitmap;
    private ProgressDialog mProgressDialog;
    /**
     * Written by ConvertTask and read by deleteImageFile once the image conversion event arrives.
     */
    private String currImageFilePath;

    /**
     * Index of the row being renamed, or -1 when no rename is in progress; the outer hideRenameUi
     * and onConfigurationChanged test it.
     */
    private int renamePosition = -1;
    /**
     * Label of the row in rename mode; getView compares row labels to it by reference, so a
     * rebound row keeps showing its edit field.
     */
    private String renameCloudConnName;
    /**
     * Old label and remote id saved by renameRemoteConnection so the Update_Remote reply can find
     * the matching list entry, cache entry and Dropbox key.
     */
    private String renameOldName;
    private String renameRemoteId;
    /**
     * elapsedRealtime of the last accepted row tap, used to drop taps that come within one second
     * of it.
     */
    private long lastClickTime;
    /**
     * Row chosen for deletion, kept until the user confirms in the DLG_DELETE_REMOTE dialog.
     */
    private int position;

    public static final String DLG_DELETE_REMOTE = "Dialog_Delete_Remote";
    /**
     * Name and id of the remote being deleted, set on confirmation and used by the Delete_Remote
     * reply to remove it from the list and the cache.
     */
    private String deletedRemoteName;
    private String deleteRemoteId;

    /**
     * Characters a new connection name may not contain; confirmRename rejects a name holding any
     * one of them.
     */
    private static final String FILE_NAME_RESERVED_CHARS = "\\/:*?\"<>|";

    private static final String DIALOG_INVALID_PDF = "fb_dialog_invalid_pdf";
    /**
     * Top-left corner that centers the add-cloud popup on tablets, derived from the dialog size
     * passed in the arguments.
     */
    private int yPosition;
    private int xPosition;
    private int dialogHeight;
    private int dialogWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only inflates the layout; views are bound in onViewCreated and the list is filled in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fr_add_file_v2, container, false);
        return view;
    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The touch listener returns true only for ACTION_MOVE while renaming, which blocks
        // scrolling but lets taps reach the rows and the edit field.
        connectionsListView = (ListView) view.findViewById(R.id.connections_listview);

        // disable scrolling when renaming
        connectionsListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return cloudListScrollingDisabled && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        addCloudLayout = (LinearLayout) view.findViewById(R.id.add_cloud_layout);
        addCloudLayout.setOnClickListener(this);
        // Created here and reused by ConvertTask for every save, so it must exist before any photo
        // result arrives.
        mProgressDialog = new ProgressDialog(getActivity());

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers on the Otto bus for the @Subscribe handlers below; onDestroy unregisters, so
        // events are received for the fragment's whole life, not only while it is visible.
        BusProvider.getBus().register(this);
        // Dialog size comes from the arguments only on tablets; on phones both stay 0, and
        // calculateXYPos then gives half the screen size, which only tablets use.
        if (getArguments()!=null && Utils.isTabletDevice(getActivity())) {
            dialogHeight = getArguments().getInt("DialogHeight");
            dialogWidth = getArguments().getInt("DialogWidth");
        }
        calculateXYPos();

        // Fetches remotes only on first creation, not after a restore, and after a 700 ms delay;
        // fetchUserConnections therefore checks that the activity still exists and is not
        // finishing.
        if (savedInstanceState == null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    fetchUserConnections();
                }
            }, 700);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the cached connections at once, sorted the same way as later updates, before the
        // network reply replaces them.
        populateConnectionsList();
        sortByName(connectionsList);
        setAdapter();
    }

    /**
     * Builds the list from scratch: first the internal options, one for each name in
     * R.array.connection_names paired by index with the icons array, then the cloud options from
     * the cache.
     */
    private void populateConnectionsList() {
        connectionsList.clear();
        //Internal Connections
        int[] icons = {R.drawable.ic_photos, R.drawable.ic_take_photo, R.drawable.ic_import_device};
        String[] names = getResources().getStringArray(R.array.connection_names);

        for (int i = 0; i < names.length; i++) {
            StorageOption option = new StorageOption();
            option.icon_id = icons[i];
            option.label = names[i];
            option.type = Type.INTERNAL;
            connectionsList.add(option);
        }

        // Cloud Connections
        ArrayList<Remote> remoteConnectionList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(), "remote_connections");
        initConnections(remoteConnectionList);
    }

    /**
     * Sends a GET to the remotes URL with the stored user's email and auth token; the reply
     * arrives in onRequestCompleted as Get_Remotes, which rebuilds the list.
     */
    private void fetchUserConnections() {
        GetRemoteRequest remoteRequest = new GetRemoteRequest();
        AppLog.d(TAG, "Activity: " + getActivity());

        if (getActivity() != null) {
            AppLog.d(TAG, "Activity.isFinishing: " + getActivity().isFinishing());
        }

        User user = Utils.getUser(getActivity());
        AppLog.d(TAG, "User: " + user);

        if (getActivity() != null && !getActivity().isFinishing()) {
            remoteRequest.setEmail(user.getEmail());
            remoteRequest.setAuthToken(user.getAuthToken());
            GetRemoteCodec remoteCodec = new GetRemoteCodec();
            HTTPTransport httpTransport = new HTTPTransport(Constants.remotesUrl,
                    HTTPTransport.HttpMethod.GET, remoteRequest.getHeaders());

            getTaskFragment().executeRequest(remoteRequest, remoteCodec, httpTransport,
                    true, false, getString(R.string.progress_fetch_remote));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves rename mode only when the activity is really closing, which also hides the soft
        // keyboard; a plain pause keeps the edit open.
        if (getActivity().isFinishing()) {
            hideRenameUi();
        }
    }

    /**
     * Replaces every cloud entry with one option per Remote and maps its service type string to an
     * icon and CloudType. A type other than the four strings here keeps the option's default icon
     * and cloudType.
     */
    private void initConnections(ArrayList<Remote> remoteConnectionList) {
        if (connectionsList != null && !connectionsList.isEmpty()) {
            // Keeps the first three entries and drops the rest, relying on the three internal
            // options being at the front; for example, a list of 3 internal and 2 cloud entries is
            // cut back to 3.
            connectionsList.subList(3, connectionsList.size()).clear();
        }

        if (remoteConnectionList == null) {
            remoteConnectionList = new ArrayList<>();
        }

        for (int i = 0; i < remoteConnectionList.size(); i++) {
            StorageOption option = new StorageOption();
            option.label = remoteConnectionList.get(i).getName();
            option.type = Type.CLOUD;
            option.path = option.label;
            option.remoteId = remoteConnectionList.get(i).getRemoteId();

            if (remoteConnectionList.get(i).getServiceType().equals("dropbox")) {
                option.icon_id = R.drawable.ic_drop_box_new;
                option.cloudType = CloudType.DROPBOX;
            }

            else if (remoteConnectionList.get(i).getServiceType().equals("gdrive")) {
                option.icon_id = R.drawable.ic_g_drive_new;
                option.cloudType = CloudType.GDRIVE;
            }

            else if (remoteConnectionList.get(i).getServiceType().equals("skydrive")) {
                option.icon_id = R.drawable.ic_one_drive_new;
                option.cloudType = CloudType.ONE_DRIVE;
            }

            else if (remoteConnectionList.get(i).getServiceType().equals("box")) {
                option.icon_id = R.drawable.ic_box_new;
                option.cloudType = CloudType.BOX;
            }
            connectionsList.add(option);
        }
    }

    /**
     * Linear scan comparing labels exactly, case included.
     */
    private boolean isAleardyAdded(String cloudName) {
        for (int i = 0; i < connectionsList.size(); i++) {
            StorageOption option = connectionsList.get(i);

            if (option.label.equals(cloudName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new adapter over the shared list and hooks this fragment in for both selection and
     * edit callbacks; the Get_Remotes reply calls it again after the list is rebuilt.
     */
    private void setAdapter() {
        connectionAdapter = new ConnectionListAdapter(getActivity(), connectionsList);
        connectionAdapter.setOnCloudConnSelectedListener(this);
        connectionAdapter.setOnCloudConnectionEditListener(this);
        connectionsListView.setAdapter(connectionAdapter);
    }

    @Override
    public String[] getDialogIds() {
        // Only the remote-delete confirmation is listed, and onPositiveAction responds to that id.
        String[] ids = {DLG_DELETE_REMOTE};
        return ids;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_cloud_layout:
                // Each child of the popup's scroller is tagged with its index; a tap leaves rename
                // mode, closes the popup and maps the index through getCloudType to start
                // authentication.
                RelativeLayout cloudConnList = (RelativeLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.popup_cloud_connection, null);
                addCloudPopup = new FloatingWindow(getActivity(), cloudConnList);
                ViewGroup container = (ViewGroup) cloudConnList.findViewById(R.id.scroller);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View view = container.getChildAt(i);
                    view.setTag(i);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideRenameUi();
                            addCloudPopup.dismiss();
                            int cloudType = getCloudType((int) v.getTag());
                            onAddCloudConnection(cloudType);
                        }
                    });
                }
                // On tablets the popup is placed at the centered coordinates from calculateXYPos;
                // on phones FloatingWindow positions it itself.
                addCloudPopup.setFromDialog(true);
                addCloudPopup.setShowAlwaysTop(true);
                if (Utils.isTabletDevice(getActivity())) {
                    addCloudPopup.setTablet(true);
                    addCloudPopup.setyPosition(yPosition);
                    addCloudPopup.setxPosition(xPosition);
                }
                addCloudPopup.show(addCloudLayout);
                break;

            default:
                break;
        }
    }

    /**
     * Maps a popup row index to the cloud code used by CloudWrapper: index 0 gives 0, 1 gives 2, 2
     * gives 5 and 3 gives 4, the same codes onCloudConnectionSelected passes to setCloudType for
     * Dropbox, Google Drive, Box and OneDrive. Any other index gives -1.
     */
    private int getCloudType(int position) {
        int pos;

        switch (position) {
            case 0:
                pos = 0;
                break;
            case 1:
                pos = 2;
                break;
            case 2:
                pos = 5;
                break;
            case 3:
                pos = 4;
                break;
            default:
                pos =  -1;
        }
        return pos;
    }

    private void onAddCloudConnection(int cloudType) {
        // Throws ClassCastException if the host activity does not implement
        // AddCloudFragmentCompliant.
        AddCloudFragmentCompliant addCloudFragmentCompliant = (AddCloudFragmentCompliant) getActivity();
        addCloudFragmentCompliant.getCloudConnectionManager().authenticateCloud(cloudType);
    }

    private void launchImageGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 201 is handled in onActivityResult, which reads the picked image's path
        // from the MediaStore.
        startActivityForResult(photoPickerIntent, 201);
    }

    /**
     * Creates an empty IMG_<millis>.jpg in the Images folder and asks the camera app to write the
     * photo there through EXTRA_OUTPUT; result 200 then reads that file through cameraImgPath.
     */
    private void capturePhoto() {
        File theCameraImageFile = new File(THE_CAMERA_IMAGE_FILE);

        File folder = new File(IANNOTATE_DIR + "/Images");
        boolean success = true;

        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        // If the folder cannot be created, only a warning is logged and the camera is not started,
        // so canFinish stays false until another row is tapped.
        if (!success) {
            AppLog.w(TAG, "Couldn't create folder [" + IANNOTATE_DIR + "]");
        }

        else {
            AppLog.i(TAG, "Folder created [" + folder.getName() + "]");
            File cameraImageFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");

            // If creating the file fails, the camera is still launched with this Uri, but
            // cameraImgPath keeps its previous value.
            try {
                cameraImageFile.createNewFile();
                cameraImgPath = cameraImageFile.getAbsolutePath();
            }

            catch (IOException e) {
                AppLog.w(TAG, "Couldn't create image file [" + e + "]");
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(cameraImageFile));
            startActivityForResult(cameraIntent, 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the cloud file browser, 3 the device file picker, 200 the camera and
        // 201 the gallery; anything else goes to the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    CloudFile cloudFile = null;

                    if (data != null) {
                        cloudFile = (CloudFile) data.getSerializableExtra("CloudFile");
                    }

                    if (cloudFile != null) {
                        String localPath = cloudFile.getLocalPath();

                        // Non-PDF cloud files are checked through the PDF path derived from their
                        // local path, not their own file.
                        if (!cloudFile.getFileType().equals("PDF")) {
                            localPath = Utils.getPDFFilePath(localPath);
                        }

                        // Only a real, readable PDF becomes a document; otherwise an alert names
                        // the file and the activity stays open.
                        if (Utils.isPDF(new File(localPath)) && !Utils.isCurrupted(getActivity(), localPath)) {
                        IADoc iaDoc = Utils.createIaDocFromCloudFile(cloudFile);
                        SessionManager sessionManager = getIannotateApp().getAppData().containers;
                        Session session = sessionManager.existingSessionForDocument(iaDoc);
                        // If the document is already open in a session, it is returned to the
                        // caller as "File_Added" instead of creating a duplicate session.
                        if (session != null) {
                            Intent fileData = new Intent();
                            fileData.putExtra("File_Added", (Parcelable) iaDoc);
                            getActivity().setResult(Activity.RESULT_OK, fileData);
                            getActivity().finish();
                            break;
                        }
                        // Converted files are recorded as the Model's session file so the new
                        // session can refer back to the source file.
                        if (!cloudFile.getMimeType().equals("application/pdf")) {
                            Model.getInstance().setSessionFile(cloudFile);
                        }
                        sessionManager.createSessionForDocument(iaDoc, ImportType.CLOUD);
                        getActivity().finish();

                    }
                        else{
                            AlertDialogFragment alertDialogFragment = AlertDialogFragment
                                    .newInstance(
                                            DIALOG_INVALID_PDF,
                                            getString(R.string.alert_title_invalid_pdf),
                                            String.format(getString(R.string.alert_invalid_pdf_with_name),cloudFile.getName()),2);
                            alertDialogFragment.show(getFragmentManager(), null);
                        }
                    }
                }
                break;

            case 3:
                AppLog.e(TAG, "onActivityResult");
                // The picker has returned, so the in-progress flags are reset whatever the result.
                deviceFileSelection = false;
                canFinish = true;

                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<IAnnotateFile> deviceFiles = (ArrayList<IAnnotateFile>) data.getSerializableExtra("DeviceFiles");
                    Intent fileData = null;
                    // Each picked file is checked through its PDF path. Only the first file that
                    // already has a session is returned as "File_Added"; any later file with a
                    // session, like one without, goes on to createSessionForDocument, and
                    // unreadable files only raise a toast.
                    for (IAnnotateFile deviceFile : deviceFiles) {
                        if (deviceFile != null) {
                            if (Utils.isPDF(new File(((FileItem) deviceFile).getPdfFilePath())) && !Utils.isCurrupted(getActivity(), ((FileItem) deviceFile).getPdfFilePath())) {
                            IADoc iaDoc = Utils.createIaDocFromDeviceFile(deviceFile);
                            AppLog.e(TAG, "iaDoc: " + iaDoc);
                            SessionManager sessionManager = getIannotateApp().getAppData().containers;
                            Session session = sessionManager.existingSessionForDocument(iaDoc);
                            AppLog.e(TAG, "session: " + session);
                            if (session != null && fileData == null) {
                                fileData = new Intent();
                                fileData.putExtra("File_Added", (Parcelable) iaDoc);
                                continue;
                            }
                            if (!deviceFile.getMimeType().equals("application/pdf")) {
                                Model.getInstance().setSessionFile(deviceFile);
                            }
                            sessionManager.createSessionForDocument(iaDoc, ImportType.LOCAL);
                            }
                            else{
                                    String corruptedMessage = String.format(getString(R.string.alert_invalid_pdf_with_name), deviceFile.getName());
                                    Utils.displayLongToast(corruptedMessage,getActivity());
                                }
                        }
                    }
                    if (fileData != null) {
                        getActivity().setResult(Activity.RESULT_OK, fileData);
                    }
                    // The activity finishes after any OK result with data, even if every file was
                    // rejected.
                    getActivity().finish();
                }
                break;

            case 200:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmapImage = Utils.resizeImage(getActivity(), Uri.parse
                            ("file://" + cameraImgPath), cameraImgPath);
                    imageBitmap = bitmapImage;
                    new ConvertTask().execute();
                }
                else {
                    // A cancelled capture or gallery pick resets canFinish, so later download and
                    // conversion events can finish the activity again.
                    canFinish = true;
                }
                break;
            case 201:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // Asks the MediaStore for the DATA column of the picked Uri to get a file path
                    // for resizing; if the cursor or the path is null, nothing happens and
                    // canFinish stays false.
                    String[] filePath = {MediaStore.Images.Media.DATA};

                    if (selectedImage != null) {
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                filePath, null, null, null);

                        if (cursor != null) {
                            String path;
                            try {
                                // The cursor is closed in finally even if reading the column
                                // throws.
                                cursor.moveToFirst();

                                int columnIndex = cursor.getColumnIndex(filePath[0]);
                                path = cursor.getString(columnIndex);
                            } finally {
                                cursor.close();
                            }

                            if (path != null) {
                                Bitmap bitmapImage = Utils.resizeImage(getActivity(), selectedImage, path);
                                imageBitmap = bitmapImage;
                                new ConvertTask().execute();
                            }
                        }
                    }
                }
                else {
                    canFinish = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showProgressDialog() {
        // Not cancelable, so the user cannot leave while ConvertTask is writing the image.
        mProgressDialog.setMessage(getString(R.string.saving));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guarded, so calling it twice or before the dialog is shown does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Subscribe
    public void onCloudFileDownloadComplete(CloudFileDownloadCompleted cloudFileDownloadCompletedEvent) {
        AppLog.d(TAG, "Add file fragment onCloudFileDownloadComplete");

        if (canFinish && cloudFileDownloadCompletedEvent.isDownloadSuccess) {
            if (cloudFileDownloadCompletedEvent.iAnnotateFile instanceof CloudFile) {
                getActivity().finish();
            }
        }
    }

    @Subscribe
    public void onFileConversionCompleted(FileConversionCompleted fileConversionCompletedEvent) {
        AppLog.d(TAG, "onFileConversionCompleted");

        // Reacts only to file items. The conversion state is 3 when the item has a non-empty PDF
        // path and 1 otherwise, and only state 3 finishes; an empty path leaves the activity open.
        if ((canFinish || deviceFileSelection) && fileConversionCompletedEvent.iAnnotateFile instanceof FileItem) {
            String pdfFilePath = ((FileItem)fileConversionCompletedEvent.iAnnotateFile).getPdfFilePath();
            int conversionState  = !TextUtils.isEmpty(pdfFilePath) ? 3 : 1;

            if (conversionState == 3) {
                getActivity().finish();
            }
        }
    }

    @Subscribe
    public void onImageConverted(ImageConversionEvent imageConversionEvent) {
        AppLog.d(TAG, "onImageConverted, " + imageConversionEvent.iAnnotateFile);
        dismissProgressDialog();
        deleteImageFile();

        if (imageConversionEvent.iAnnotateFile instanceof FileItem) {
            String pdfFilePath = ((FileItem)imageConversionEvent.iAnnotateFile).getPdfFilePath();
            int conversionState  = !TextUtils.isEmpty(pdfFilePath) ? 3 : 1;

            if (conversionState == 3) {
                // A successful image conversion is returned to the caller as "File_Added" before
                // the activity finishes.
                IADoc iaDoc = Utils.createIaDocFromImage(imageConversionEvent.iAnnotateFile);
                Intent fileData = new Intent();
                fileData.putExtra("File_Added", (Parcelable) iaDoc);
                getActivity().setResult(Activity.RESULT_OK, fileData);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    private void deleteImageFile() {
        // Relies on ConvertTask having set currImageFilePath.
        File imageFile = new File(currImageFilePath);

        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    /**
     * Starts CloudFileDownloadService with the storage type, the conversion request, priority 1
     * and the ImageConversionRequest flag set.
     */
    private void startDownloadService(int storageType, FileConversionRequest fileConversionRequest) {
        Intent serviceIntent = new Intent(getActivity(), CloudFileDownloadService.class);
        serviceIntent.putExtra("CloudStorageType", storageType);
        serviceIntent.putExtra("FileConversionRequest", fileConversionRequest);
        serviceIntent.putExtra("priority", 1);
        serviceIntent.putExtra("ImageConversionRequest", true);
        getActivity().startService(serviceIntent);
    }

    /**
     * Saves imageBitmap as a JPEG with a name that does not clash with existing photo sessions,
     * then hands the file to the service. The progress dialog opens before the work starts and
     * closes in onImageConverted.
     */
    class ConvertTask extends AsyncTask<String, Void, FileItem> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected FileItem doInBackground(String... params) {
            File folder = new File(IANNOTATE_DIR + "/Images");

            if (!folder.exists()) {
                boolean success = folder.mkdirs();
            }

            // Existing session names containing "photo" are passed in so the new file name does
            // not clash with them.
            String newImageName = Utils.getUniqueImagePath(IMAGE_FILE_NAME, getSessionNames());
            File imageFile = new File(folder, newImageName);

            AppLog.d(TAG, "Image File Path: " + imageFile.getAbsolutePath());
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(imageFile);
                // Quality 100 is JPEG's top setting. A write failure is only logged, and the
                // FileItem is still returned.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            catch (Exception e) {
                AppLog.w(TAG, "Exception [" + e + "]");
            }

            finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                }

                catch (IOException e) {
                    AppLog.w(TAG, "Exception [" + e + "]");
                }
            }
            // Stored so onImageConverted can delete this file once conversion is reported.
            currImageFilePath = imageFile.getAbsolutePath();
            FileItem imageFileItem = new FileItem();
            imageFileItem.setName(imageFile.getName());
            imageFileItem.setPath(imageFile.getAbsolutePath());
            imageFileItem.setFileType("JPG");
            // The bitmap's size travels with the item to the conversion request.
            imageFileItem.setBitmapHeight(imageBitmap.getHeight());
            imageFileItem.setBitmapWidth(imageBitmap.getWidth());
            return imageFileItem;
        }

        @Override
        protected void onPostExecute(FileItem result) {
            super.onPostExecute(result);
            FileConversionRequest request = new FileConversionRequest();
            request.setFileItem(result);
            // Runs on the main thread, so it can start the service from the activity.
            startDownloadService(result.getStorageType(), request);
        }
    }

    /**
     * Returns every session name that contains IMAGE_FILE_NAME, for example "photo" and "photo_2",
     * and skips the others.
     */
    private ArrayList<String> getSessionNames() {
        ArrayList<String> sessionNames = new ArrayList<>();
        List<Session> sessionList = getIannotateApp().getAppData().containers.allSessions();

        for (Session session : sessionList) {
            if (session.name().contains(IMAGE_FILE_NAME)) {
                sessionNames.add(session.name());
            }
        }
        return sessionNames;
    }

    /**
     * Binds StorageOption entries to rows and forwards taps to the two listeners by position.
     * Listeners are attached once for each inflated row and read the current position from view
     * tags, which every bind refreshes.
     */
    class ConnectionListAdapter extends BaseAdapter {
        private ArrayList<StorageOption> connectionsList;
        private OnCloudConnectionSelectedListener onCloudConnSelectedListener;
        private OnCloudConnectionEditListener onCloudConnectionEditListener;
        private Context context;

        public ConnectionListAdapter(Context context, ArrayList<StorageOption> connectionsList) {
            this.context = context;
            this.connectionsList = connectionsList;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return connectionsList.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public StorageOption getItem(int position) {
            return connectionsList.get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the row's tag, so lookups and listener
            // setup happen only on inflation.
            ViewHolder vh;

            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_connections, parent, false);
                vh.icon = (ImageView) convertView.findViewById(R.id.connection_icon);
                vh.connectionName = (TextView) convertView.findViewById(R.id.connection_name);
                vh.connectionLayout = (LinearLayout) convertView
                        .findViewById(R.id.connection_layout);
                vh.connectionLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        if (onCloudConnSelectedListener != null) {
                            onCloudConnSelectedListener.onCloudConnectionSelected(position);
                        }
                    }
                });
                vh.connEditLayout = (LinearLayout) convertView.findViewById(R.id.conn_edit_layout);
                vh.renameIcon = (ImageView) convertView.findViewById(R.id.rename_icon);
                vh.renameIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls onRename directly, then posts a second call if renamePosition is
                        // still -1 afterwards; onRename does nothing unless renamePosition is -1.
                        final int position = (int) v.getTag();
                        if (onCloudConnectionEditListener != null) {
                            onCloudConnectionEditListener.onRename(position);
                        }
                        if (renamePosition == -1 && onCloudConnectionEditListener != null) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onCloudConnectionEditListener.onRename(position);
                                }
                            });
                        }
                    }
                });
                vh.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
                vh.deleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        if (onCloudConnectionEditListener != null) {
                            onCloudConnectionEditListener.onDelete(position);
                        }
                    }
                });
                View view = convertView.findViewById(R.id.rename_view);
                // The same view is passed as both edit and action view, so RenameView shows and
                // hides a single view.
                vh.renameView = new RenameView(view, view);
                vh.renameViewHandler = new RenameViewHandler(vh.renameView, vh.connectionName, vh.connEditLayout);
                convertView.setTag(vh);
            }

            else {
                vh = (ViewHolder) convertView.getTag();
            }
            StorageOption storageOption = getItem(position);

            vh.icon.setImageResource(storageOption.icon_id);
            vh.connectionName.setText(storageOption.label);

            // Only cloud rows show the rename and delete controls; internal sources cannot be
            // edited.
            if (storageOption.type == Type.CLOUD) {
                vh.connEditLayout.setVisibility(View.VISIBLE);
            }

            else {
                vh.connEditLayout.setVisibility(View.GONE);
            }
            // Tags are refreshed on every bind so click handlers in recycled rows report this
            // row's current position.
            vh.connectionLayout.setTag(position);
            vh.deleteIcon.setTag(position);
            vh.renameIcon.setTag(position);
            vh.renameView.setTag(position);

            // Reference comparison: it matches the row whose label object was stored in
            // renameCloudConnName by onRename, and restores the edit field when that row is
            // rebound during scrolling.
            if (storageOption.label == renameCloudConnName) {
                vh.connectionName.setVisibility(View.GONE);
                vh.renameView.setVisibility(View.VISIBLE);
                EditText renameText = (EditText) vh.renameView.findViewById(R.id.rename_text);
                renameText.setText(storageOption.label);
                renameText.setSelectAllOnFocus(true);
                // The cursor is placed at the end of the text, and select-all applies when the
                // field gains focus.
                renameText.setSelection(renameText.getText().length());
            }

            else {
                vh.renameView.setVisibility(View.GONE);
                vh.connectionName.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public void setOnCloudConnSelectedListener(
                OnCloudConnectionSelectedListener onCloudConnSelectedListener) {
            this.onCloudConnSelectedListener = onCloudConnSelectedListener;
        }

        public void
                setOnCloudConnectionEditListener(
                        OnCloudConnectionEditListener onCloudConnectionEditListener) {
            this.onCloudConnectionEditListener = onCloudConnectionEditListener;
        }

        class ViewHolder {
            ImageView icon;
            TextView connectionName;
            LinearLayout connectionLayout;
            LinearLayout connEditLayout;
            ImageView renameIcon;
            ImageView deleteIcon;
            RenameView renameView;
            RenameViewHandler renameViewHandler;
        }
    }


    /**
     * Wraps the rename edit view. Because it is built while the inflated row is still detached,
     * getRootView() returns the row itself, so findViewById searches only that row.
     */
    class RenameView {
        View rootView;
        View editView;
        View actionView;
        Object tag;

        public RenameView(View editView, View actionView) {
            // At least one view is needed to find the root; setVisibility then uses both, so both
            // are non-null as this file builds it.
            if (editView == null && actionView == null) {
                throw new IllegalArgumentException("Both editView and actionView are null");
            }
            this.editView = editView;
            this.actionView = actionView;
            rootView = (editView != null) ? editView.getRootView() : actionView.getRootView();
        }

        public void setVisibility(int visibility) {
            editView.setVisibility(visibility);
            actionView.setVisibility(visibility);
        }

        public View findViewById(int id) {
            View view = rootView.findViewById(id);
            return view;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }
    }

    /**
     * Handles the rename field's Done key and its OK and Cancel buttons for one row, and switches
     * the row between its name label and the edit field.
     */
    class RenameViewHandler implements OnClickListener, OnEditorActionListener {
        RenameView renameView;
        View connectionNameView;
        View editLayout;
        EditText renameText;

        public RenameViewHandler(RenameView renameView, View documentNameView, View editLayout) {
            this.renameView = renameView;
            this.connectionNameView = documentNameView;
            this.editLayout = editLayout;
            renameText = (EditText) renameView.findViewById(R.id.rename_text);
            renameText.setOnEditorActionListener(this);
            renameView.findViewById(R.id.rename_ok_btn).setOnClickListener(this);
            renameView.findViewById(R.id.rename_cancel_btn).setOnClickListener(this);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only IME_ACTION_DONE is consumed; other editor actions fall through to default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                confirmRename(false);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rename_cancel_btn:
                    hideRenameUi();
                    break;

                case R.id.rename_ok_btn:
                    // Both OK and Done pass false, so a rejected name leaves the edit field open
                    // for correction.
                    confirmRename(false);
                    break;
            }
        }

        /**
         * Hides the edit controls and the label, fills the field with the current name, blocks
         * list scrolling and opens the keyboard on the field.
         */
        void showRenameUi() {
            editLayout.setVisibility(View.GONE);
            cloudListScrollingDisabled = true;
            connectionNameView.setVisibility(View.GONE);
            renameView.setVisibility(View.VISIBLE);
            renameText.setText(((TextView) connectionNameView.findViewById(R.id.connection_name))
                    .getText());
            renameText.setSelectAllOnFocus(true);
            renameText.setSelection(renameText.getText().length());
            renameText.requestFocus();
            Utils.showSoftKeyboard(getActivity(), renameText.getWindowToken());
        }

        /**
         * Ends rename mode: clears renamePosition and renameCloudConnName so no bound row is shown
         * in rename state, unblocks scrolling and hides the keyboard.
         */
        void hideRenameUi() {
            editLayout.setVisibility(View.VISIBLE);
            renamePosition = -1;
            cloudListScrollingDisabled = false;
            Utils.hideSoftKeyboard(getActivity(), renameText.getWindowToken());
            renameView.setVisibility(View.GONE);
            connectionNameView.setVisibility(View.VISIBLE);
            cloudListScrollingDisabled = false;
            renameCloudConnName = null;
        }
    }

    /**
     * Returns the on-screen row for pos if it is visible, otherwise a new, unattached row built by
     * the adapter. For example, with first visible position 4 and 6 children, positions 4 to 9 map
     * to child indexes 0 to 5, and pos 7 gives child 3.
     */
    public View getViewByPosition(int pos) {
        View view;
        ListView viewList = connectionsListView;
        final int firstListItemPosition = viewList.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + viewList.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            view = viewList.getAdapter().getView(pos, null, viewList);
        }

        else {
            final int childIndex = pos - firstListItemPosition;
            view = viewList.getChildAt(childIndex);
        }
        return view;
    }

    /**
     * Does nothing unless a rename is active; the row's holder handler clears the shared rename
     * state.
     */
    private void hideRenameUi() {
        if (renamePosition != -1) {
            ConnectionListAdapter.ViewHolder viewHolder = (ConnectionListAdapter.ViewHolder) getViewByPosition(renamePosition).getTag();
            viewHolder.renameViewHandler.hideRenameUi();
        }
    }

    @Override
    public void onRename(final int position) {
        // Starts rename only when no other row is being renamed.
        if (renamePosition == -1) {
            renamePosition = position;
            final ListView view = connectionsListView;
            view.smoothScrollToPosition(position);
            // Posted after the scroll so the row exists before its holder is read; setting
            // renameCloudConnName first keeps the row in rename mode if it is rebound.
            view.post(new Runnable() {
                @Override
                public void run() {
                    renameCloudConnName = connectionAdapter.getItem(position).label;
                    cloudListScrollingDisabled = true;
                    ConnectionListAdapter.ViewHolder viewHolder = (ConnectionListAdapter.ViewHolder) getViewByPosition(position).getTag();
                    viewHolder.renameViewHandler.showRenameUi();
                }
            });
        }
    }

    @Override
    public void onDelete(int position) {
        // Any open rename is closed first; the position is kept for onPositiveAction, because the
        // dialog only reports its id.
        hideRenameUi();
        this.position = position;
        AlertDialogFragment.showDeleteAlert(
                getFragmentManager(), DLG_DELETE_REMOTE,
                getString(R.string.alert_title_confirmation),
                getString(R.string.alert_remote_delete));
    }

    @Override
    public void onPositiveAction(String id, DialogInterface dialog) {
        super.onPositiveAction(id, dialog);

        if (id.equals(DLG_DELETE_REMOTE)) {
            StorageOption option = connectionAdapter.getItem(position);
            deletedRemoteName = option.label;
            // The remote id is looked up through CloudWrapper by label, so the Delete_Remote reply
            // can match cache entries by id and the list by deletedRemoteName.
            deleteRemoteId = CloudWrapper.getInstance(getActivity()).getRemoteId(
                    deletedRemoteName);
            CloudWrapper.deleteRemoteConnections(getActivity(), deleteRemoteId);
        }
    }

    @Override
    public void onCloudConnectionSelected(int position) {
        // Taps less than 1000 ms after the last accepted one are ignored; for example, taps at
        // 5000 ms and 5600 ms start only one action.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        hideRenameUi();
        // Reset first, then cleared again for each internal source, so only a cloud pick leaves
        // canFinish true.
        canFinish = true;
        deviceFileSelection = false;
        StorageOption storageOption = connectionAdapter.getItem(position);

        if (storageOption.type == Type.INTERNAL) {
            String connectionName = storageOption.label;

            // Internal sources are recognised by comparing their label with the localized string
            // resources, so the label array and these strings must match.
            if (connectionName.equals(getString(R.string.from_my_photos))) {
                canFinish = false;
                launchImageGallery();
            }

            else if (connectionName.equals(getString(R.string.take_photo))) {
                canFinish = false;
                capturePhoto();
            }

            else if (connectionName.equals(getString(R.string.from_device))) {
                deviceFileSelection = true;
                canFinish = false;
                startActivityForResult(new Intent(getActivity(), InternalConnectionsActivity.class), 3);
            }
        }
        else if (storageOption.type == Type.CLOUD) {
            AppLog.d(TAG, "On Cloud Connection Selected");

            if (!Utils.isNetworkAvailable(getActivity())) {
                Utils.displayShortToast(R.string.toast_no_network_connection, getActivity());
            }

            else {
                CloudFile selectedCloud = null;

                // Each service sets its CloudWrapper code (Dropbox 0, Google Drive 2, Box 5,
                // OneDrive 4) and a root CloudFile holding that service's root id or path; Dropbox
                // also gets the connection's remote id.
                if (storageOption.cloudType == CloudType.DROPBOX) {
                    IADropboxWrapper.getInstance(getActivity()).setRemoteId(
                            storageOption.remoteId);
                    CloudWrapper.getInstance(getActivity()).setCloudType(0);
                    selectedCloud = new DropboxFile();
                    selectedCloud.setCloudFileId("/");
                    ((DropboxFile) selectedCloud).setCloudPath("/");
                }

                else if (storageOption.cloudType == CloudType.GDRIVE) {
                    CloudWrapper.getInstance(getActivity()).setCloudType(2);
                    selectedCloud = new GDFile();
                    selectedCloud.setId("root");
                }

                else if (storageOption.cloudType == CloudType.BOX) {
                    CloudWrapper.getInstance(getActivity()).setCloudType(5);
                    selectedCloud = new BoxFileItem();
                    selectedCloud.setId("0");
                }

                else if (storageOption.cloudType == CloudType.ONE_DRIVE) {
                    CloudWrapper.getInstance(getActivity()).setCloudType(4);
                    selectedCloud = new OneDriveFile();
                    selectedCloud.setId("me/skydrive");
                }
                selectedCloud.setName(storageOption.label);
                AppLog.d(TAG, "Selected cloud name: " + storageOption.label);

                // The folder navigation cache is kept per remoteId under "cloud_folder_structure";
                // an empty or missing entry is seeded with a root directory followed by this
                // cloud's root folder and saved.
                HashMap<String, ArrayList<CloudFile>> folderStructureMap = (HashMap<String, ArrayList<CloudFile>>) Utils
                        .retrieveObject(getActivity(), "cloud_folder_structure");

                if (folderStructureMap == null) {
                    folderStructureMap = new HashMap<String, ArrayList<CloudFile>>();
                }
                ArrayList<CloudFile> cloudFileList = folderStructureMap.get(storageOption.remoteId);

                if (cloudFileList == null) {
                    cloudFileList = new ArrayList<>();
                }

                if (cloudFileList.isEmpty()) {
                    Model.getInstance().getCloudFolderList(getActivity()).clear();
                    Model.getInstance().addCloudFolder(new CloudRootDirectory(), getActivity());
                    Model.getInstance().addCloudFolder(selectedCloud, getActivity());
                    folderStructureMap.put(
                            storageOption.remoteId,
                            Model.getInstance().getCloudFolderList(getActivity()));
                    Utils.storeObject(getActivity(), "cloud_folder_structure", folderStructureMap);
                }
                Intent intent = new Intent(getActivity(), CloudFileBrowserActivity.class);
                intent.putExtra("CloudData", storageOption);
                // Request code 1 is handled in onActivityResult, which opens or returns the chosen
                // cloud file.
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public String[] getRequestNames() {
        // Adds this fragment's four request names to the base class list, so their replies reach
        // onRequestCompleted and onRequestFailed here.
        String[] requestNames = super.getRequestNames();

        String[] thisRequestNames = {
                "Create_Remote",
                "Delete_Remote",
                "Get_Remotes",
                "Update_Remote"
        };
        return Utils.joinArrays(requestNames, thisRequestNames);
    }

    @Override
    public void onRequestFailed(FailureResponse response) {
        // A failed rename shows a toast and leaves rename mode; other failures go to the base
        // class.
        if ("Update_Remote".equals(response.getName())) {
            Utils.displayShortToast(R.string.toast_cloud_rename_failed, getActivity());
            hideRenameUi();
        }

        else {
            super.onRequestFailed(response);
        }
    }

    /**
     * Appends one cloud option using the same service-type mapping as initConnections; an unknown
     * type keeps the default icon and cloudType, and a null remote adds nothing.
     */
    private void addNewCloud(Remote remote) {
        if (remote != null) {
            StorageOption option = new StorageOption();
            option.label = remote.getName();
            option.type = Type.CLOUD;
            option.path = option.label;
            option.remoteId = remote.getRemoteId();

            switch (remote.getServiceType()) {
                case "dropbox":
                    option.cloudType = CloudType.DROPBOX;
                    option.icon_id =  R.drawable.ic_drop_box_new;
                    break;

                case "gdrive":
                    option.cloudType = CloudType.GDRIVE;
                    option.icon_id = R.drawable.ic_g_drive_new;
                    break;

                case "box":
                    option.cloudType = CloudType.BOX;
                    option.icon_id = R.drawable.ic_box_new;
                    break;

                case "skydrive":
                    option.cloudType = CloudType.ONE_DRIVE;
                    option.icon_id = R.drawable.ic_one_drive_new;
                    break;
            }
            connectionsList.add(option);
        }
    }

    @Override
    public void onRequestCompleted(Response response) {
        AppLog.d(TAG, "Request Completed");

        if ("Create_Remote".equals(response.getName())) {
            AppLog.d(TAG, "Create Remote Completed");
            CreateRemoteResponse remoteResponse = (CreateRemoteResponse) response;

            if (remoteResponse.isLoaded()) {
                Remote remote = remoteResponse.getRemote();

                if (remote != null) {
                    // The new remote is added to the cached list, or starts a new list when the
                    // cache is empty, and saved before the on-screen list is updated.
                    ArrayList<Remote> remoteConnectionList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(), "remote_connections");

                    if (remoteConnectionList == null) {
                        ArrayList<Remote> remoteList = new ArrayList<Remote>();
                        remoteList.add(remote);
                        remoteConnectionList = remoteList;
                    }

                    else {
                        remoteConnectionList.add(remote);
                    }
                    Utils.storeObject(getActivity(), "remote_connections", remoteConnectionList);
                    Utils.displayShortToast(getString(R.string.toast_remote_register), getActivity());
                    addNewCloud(remote);
                    sortByName(connectionsList);
                    connectionAdapter.notifyDataSetChanged();

                    // A new Dropbox connection sets its remote id in the Dropbox wrapper before
                    // the access token is stored and the wrapper is initialised.
                    if (remote.getServiceType().equals("dropbox")) {
                        IADropboxWrapper.getInstance(getActivity()).setRemoteId(
                                remote.getRemoteId());
                        IADropboxWrapper.getInstance(getActivity()).storeToken(
                                getActivity(), "oauth2:", remote.getAccessToken());
                        IADropboxWrapper.getInstance(getActivity()).init(getActivity());
                    }
                }
            }
        }

        else if ("Delete_Remote".equals(response.getName())) {
            BaseResponse deleteResponse = (BaseResponse) response;

            if (deleteResponse.isLoaded()) {
                Utils.displayShortToast(R.string.toast_remote_delete_success, getActivity());

                if (connectionsList != null && !connectionsList.isEmpty()) {
                    Iterator<StorageOption> iterator = connectionsList.iterator();

                    // Removes every option whose label equals the deleted name, using the iterator
                    // so removal during the loop is allowed.
                    while (iterator.hasNext()) {
                        StorageOption option = iterator.next();

                        if (option.label.equals(deletedRemoteName)) {
                            iterator.remove();
                        }
                    }

                    // Reads the service type by the saved remote id before that remote is removed
                    // from the cache below.
                    if (CloudWrapper.getInstance(getActivity()).getServiceType(
                            deleteRemoteId).equals("dropbox")) {
                        IADropboxWrapper.getInstance(getActivity()).deleteDropboxKey(
                                getActivity(), deletedRemoteName);
                    }
                    ArrayList<Remote> remoteConnectionList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(), "remote_connections");

                    if (remoteConnectionList != null && !remoteConnectionList.isEmpty()) {
                        Iterator<Remote> iter = remoteConnectionList.iterator();

                        while (iter.hasNext()) {
                            Remote remote = iter.next();
                            // The cache is matched by remote id, not by name.
                            if (remote.getRemoteId().equals(deleteRemoteId)) {
                                iter.remove();
                            }
                        }
                        Utils.storeObject(getActivity(), "remote_connections", remoteConnectionList);
                    }
                    sortByName(connectionsList);
                    connectionAdapter.notifyDataSetChanged();
                }
            }

            else {
                Utils.displayShortToast(R.string.toast_error_remote_delete, getActivity());
            }
        }

        else if ("Get_Remotes".equals(response.getName())) {
            GetRemoteResponse remoteResponse = (GetRemoteResponse) response;

            if (remoteResponse.isLoaded()) {
                ArrayList<Remote> remoteList = remoteResponse.getRemoteList();

                // A missing list becomes empty, so initConnections still clears the old cloud
                // entries.
                if (remoteList == null) {
                    remoteList = new ArrayList<>();
                }
                remoteList = Utils.updateRemoteList(getActivity(), remoteList);

                if (!remoteList.isEmpty()) {
                    for (int i = 0; i < remoteList.size(); i++) {
                        Remote remote = remoteList.get(i);

                        // For each Dropbox remote, the id, token and init calls run in this order.
                        if (remote.getServiceType().equals("dropbox")) {
                            IADropboxWrapper.getInstance(getActivity()).setRemoteId(
                                    remote.getRemoteId());
                            IADropboxWrapper.getInstance(getActivity()).storeToken(
                                    getActivity(), "oauth2:", remote.getAccessToken());
                            IADropboxWrapper.getInstance(getActivity()).init(getActivity());
                        }
                    }
                }
                initConnections(remoteList);
                sortByName(connectionsList);
                // A new adapter is built here, where Create, Delete and Update only call
                // notifyDataSetChanged.
                setAdapter();
            }
        }

        else if ("Update_Remote".equals(response.getName())) {
            // Rename mode ends as soon as the reply arrives, whether or not it succeeded.
            hideRenameUi();
            CreateRemoteResponse remoteResponse = (CreateRemoteResponse) response;

            if (remoteResponse.isLoaded()) {
                Remote remote = remoteResponse.getRemote();
                if (remote != null && connectionsList != null && !connectionsList.isEmpty()) {
                    for (StorageOption storageOption : connectionsList) {
                        // Matches the list entry by the old label saved in renameRemoteConnection
                        // and replaces it with the server's name.
                        if (storageOption.label.equals(renameOldName)) {
                            storageOption.label = remote.getName();
                        }
                    }
                }
                ArrayList<Remote> remoteConnectionList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(), "remote_connections");

                if (remoteConnectionList != null && !remoteConnectionList.isEmpty()) {
                    for (Remote storedRemote : remoteConnectionList) {
                        if (storedRemote.getRemoteId().equals(remote.getRemoteId())) {
                            storedRemote.setName(remote.getName());
                        }
                    }
                    Utils.storeObject(getActivity(), "remote_connections", remoteConnectionList);
                }
                // The chosen export target is a separate StorageOption in the Model, so it is
                // renamed here too when it points at the old name.
                StorageOption exportOption = Model.getInstance().getExportStorageOption();

                if (exportOption != null && exportOption.label.equals(renameOldName)) {
                    exportOption.label = remote.getName();
                    Model.getInstance().setExportStorageOption(exportOption);
                }

                if (CloudWrapper.getInstance(getActivity())
                        .getServiceType(renameRemoteId).equals("dropbox")) {
                    IADropboxWrapper.getInstance(getActivity()).renameDropboxKey(
                            getActivity(), remote.getName(), renameOldName);
                }
                sortByName(connectionsList);
                connectionAdapter.notifyDataSetChanged();
            }
        }

        else {
            super.onRequestCompleted(response);
        }
    }

    /**
     * Orders by the Type enum order first, then by label with String.compareTo, which is
     * case-sensitive: "Zip" sorts before "alpha".
     */
    private static void sortByName(List<StorageOption> options) {
        Collections.sort(options, new Comparator<StorageOption>() {
            @Override
            public int compare(StorageOption o1, StorageOption o2) {
                Type type1 = o1.type;
                Type type2 = o2.type;
                int sComp = type1.compareTo(type2);

                if (sComp == 0) {
                    String label1 = o1.label;
                    String label2 = o2.label;
                    sComp = label1.compareTo(label2);
                }
                return sComp;
            }
        });
    }

    /**
     * Gives this fragment access to the host's CloudConnectionManager to start cloud
     * authentication.
     */
    public interface AddCloudFragmentCompliant {
        public CloudConnectionManager getCloudConnectionManager();
    }

    protected Bundle getFileBrowserArguments(StorageOption storageOption) {
        Bundle data = new Bundle();
        // Uses the same "CloudData" key that onCloudConnectionSelected puts in the browser intent.
        data.putSerializable("CloudData", storageOption);
        return data;
    }

    /**
     * Centers the dialog on the current display; for example, a 1200 px tall screen and an 800 px
     * dialog give yPosition (1200 - 800) / 2 = 200.
     */
    private void calculateXYPos() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        yPosition = (screenHeight - dialogHeight) / 2;
        xPosition = (screenWidth - dialogWidth) / 2;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup was placed for the old screen size, so it is closed instead of moved.
        if (addCloudPopup != null) {
            addCloudPopup.dismiss();
        }
        // While renaming, the keyboard and focus are dropped and the list scrolls back to the
        // edited row.
        if (renamePosition != -1) {
            Utils.hideSoftKeyboard(getActivity(), connectionsListView.getWindowToken());
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
            connectionsListView.smoothScrollToPosition(renamePosition);
        }

        calculateXYPos();
    }

    /**
     * Checks, in order: a rename is active, the name changed, it is not blank, it has no reserved
     * character, and no cached remote has the same name; only then is the update sent. With false
     * as the argument, early rejections leave the edit field open.
     */
    private void confirmRename(boolean hideRenameUiIfFailedToRename) {
        ConnectionListAdapter.ViewHolder viewHolder = (ConnectionListAdapter.ViewHolder) getViewByPosition(renamePosition).getTag();
        if (renameCloudConnName == null) {
            if (hideRenameUiIfFailedToRename) {
                viewHolder.renameViewHandler.hideRenameUi();
            }
            return;
        }
        // Surrounding spaces are removed, so "  Work " is compared and sent as "Work".
        String cloudName = viewHolder.renameViewHandler.renameText.getText().toString().trim();
        final StorageOption option = connectionAdapter.getItem(renamePosition);
        // An unchanged name, compared after trimming, simply leaves rename mode without a request.
        if (cloudName.equals(option.label)) {
            viewHolder.renameViewHandler.hideRenameUi();
            return;
        }
        // if the connection name is empty show toast
        if (cloudName.isEmpty()) {
            Utils.displayLongToast(getString(R.string.toast_cloud_name_empty), getActivity(), 
                    Gravity.CENTER, 0, 0);
            if (hideRenameUiIfFailedToRename) {
                viewHolder.renameViewHandler.hideRenameUi();
            }
            return;
        }
        // Any single reserved character rejects the name; for example, "My:Box" fails on ':'.
        for (int i = 0; i < FILE_NAME_RESERVED_CHARS.length(); i++) {
            if (cloudName.contains("" + FILE_NAME_RESERVED_CHARS.charAt(i))) {
                Utils.displayLongToast(String.format(
                        getString(R.string.toast_invalid_cloud_name), FILE_NAME_RESERVED_CHARS), getActivity(),
                        Gravity.CENTER, 0, 0);
                if (hideRenameUiIfFailedToRename) {
                    viewHolder.renameViewHandler.hideRenameUi();
                }
                return;
            }
        }
        // Rename mode ends before the duplicate check, which reads the cached remotes and compares
        // names exactly, case included.
        viewHolder.renameViewHandler.hideRenameUi();

        ArrayList<Remote> remoteList = (ArrayList<Remote>) Utils.retrieveObject(getActivity(),
                "remote_connections");
        for (Remote remote : remoteList) {
            if (remote.getName().equals(cloudName)) {
                Utils.displayLongToast(getString(R.string.toast_name_already_exist), getActivity(), Gravity.CENTER, 0,
                        0);
                if (hideRenameUiIfFailedToRename) {
                    viewHolder.renameViewHandler.hideRenameUi();
                }
                return;
            }
        }
        renameRemoteConnection(option, cloudName);
    }

    private void renameRemoteConnection(final StorageOption option, String newName) {
        // Saves the old label and its remote id before sending, because the Update_Remote reply
        // needs both to update the list, the cache and the Dropbox key.
        renameOldName = option.label;
        renameRemoteId = CloudWrapper.getInstance(getActivity()).getRemoteId(renameOldName);
        CloudWrapper.updateRemoteConnection(getActivity(), renameRemoteId, newName);
    }
}
