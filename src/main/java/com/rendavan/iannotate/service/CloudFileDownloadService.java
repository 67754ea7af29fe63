/*
 * Turns an intent into a document in an annotation session. The CloudStorageType extra picks
 * Dropbox (3), Google Drive (4), OneDrive (6) or Box (7) download code, or a finished conversion
 * job (1). The result is added to AppState history, imported into the session named by SessionId
 * and announced with a DOWNLOAD_COMPLETE broadcast. onStart wraps each intent in a
 * DownloadPriorityTask, queues it and signals CloudFileDownloadHandler, which runs on a
 * HandlerThread made in onCreate. onDestroy sets destroyed, so a cloud file finished afterwards
 * has its local copy deleted instead of being imported.
 */
package com.rendavan.iannotate.service;

import java.util.HashMap;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.cloud.BoxWebService;
import com.rendavan.iannotate.cloud.DriveApi;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.cloud.OneDriveClient;
import com.rendavan.iannotate.cloud.WebServiceClient;
import com.rendavan.iannotate.dto.GDDownloadUploadRequest;
import com.rendavan.iannotate.dto.FileConversionRequest;
import com.rendavan.iannotate.dto.GDDownloadUploadRequest;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.DropboxUploadDownloadRequest;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.Utils;

import java.io.File;
import java.util.concurrent.PriorityBlockingQueue;

public class CloudFileDownloadService extends IntentService {

    /**
     * Looper of the HandlerThread started in onCreate; CloudFileDownloadHandler is bound to it,
     * and onDestroy interrupts and quits it.
     */
    private volatile Looper looper;
    private volatile CloudFileDownloadHandler handler;
    /**
     * Written only by the Dropbox branch: first the full remote path, then cut back to its folder
     * with a trailing slash, so "/a/b.pdf" becomes "/a/". onDestroy derives the folder of the
     * _temp file from it.
     */
    private String cloudPath;
    /**
     * Volatile because onDestroy sets it on the main thread while a download may still be running;
     * it is checked once, after the download, to choose between import and cleanup.
     */
    private volatile boolean destroyed = false;
    public static final String TAG = CloudFileDownloadService.class.getSimpleName();
    /**
     * Static flag that is true from onCreate until onDestroy, read through isRunning.
     */
    private static boolean sRunning = false;
    private Handler mainHandler;
    private String serviceName;

    public CloudFileDownloadService() {
        super(TAG);
    }

    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * Pending DownloadPriorityTask objects in the order given by the task type's own comparison;
     * onCreate runs before any onStart, so it exists when tasks are added.
     */
    PriorityBlockingQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        // Created on the thread running onCreate, which is the main thread, so it is bound to the
        // main looper.
        this.mainHandler = new Handler();
        HandlerThread thread = new HandlerThread("PriorityIntentService[" + serviceName + "]");
        thread.start();
        looper = thread.getLooper();
        // Bound to the new thread's looper, so messages sent to it are handled off the main
        // thread.
        handler = new CloudFileDownloadHandler(this, looper);
        queue = new PriorityBlockingQueue();
    }

    @Override
    public void onDestroy() {
        DebugLog.debug();
        destroyed = true;
        // Only the Dropbox branch sets cloudPath. The _temp file is looked for under
        // iAnnotate-<email>-<remote name>-Files/<folder> on external storage. The remote name
        // comes from the current_dropbox_id preference, and the folder is everything up to the
        // last slash: "/a/b.pdf" and the already trimmed "/a/" both give "/a/".
        if (cloudPath != null) {
            String remoteName = IAnnotateUtils.getRemoteNameById(getApplicationContext(), AppPreferences.getInstance(null).getString("current_dropbox_id"));
            String emailId = IAnnotateUtils.getCurrentUser(getApplicationContext()).getEmail();
            String relativePath = cloudPath.substring(0, cloudPath.lastIndexOf("/") + 1);
            File storageDirectory = new File(Environment.getExternalStorageDirectory(),
                    "iAnnotate-" + emailId + "-" + remoteName
                            + "-Files/" + relativePath);
            File tempFile = new File(storageDirectory, "_temp");
            tempFile.delete();
            DebugLog.debug();
        }
        // Interrupting first breaks any sleep or blocking wait on the handler thread, then quit
        // stops its loop; sRunning is cleared only after that.
        looper.getThread().interrupt();
        looper.quit();
        sRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IAnnotateFile iaFile = null;
        // Pauses one second before any work; if the thread is interrupted during the pause, the
        // error is logged and the intent is dropped with no broadcast.
        try {
            new Thread();
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.error();
            return;
        }

        DebugLog.debug();
        // Missing extras give -1 for the type and session and false for the flags. An unmatched
        // type leaves iaFile null, which still goes into history and is broadcast with
        // NotifyFileBrowser false.
        int cloudStorageType = intent.getIntExtra("CloudStorageType", -1);
        boolean imageConversionRequest = intent.getBooleanExtra("ImageConversionRequest", false);
        boolean fromSearch = intent.getBooleanExtra("FromSearch", false);
        int sessionId = intent.getIntExtra("SessionId", -1);
        if (cloudStorageType == 3) {

            DropboxUploadDownloadRequest downloadRequest = (DropboxUploadDownloadRequest) intent.getSerializableExtra("DropboxDownload");
            cloudPath = downloadRequest.getDropboxCloudPath();
            downloadRequest.getDropboxName();
            // The Dropbox singleton is pointed at this remote's prefs and its session is
            // initialised before the download; all calls go through getInstance(null).
            DropboxManager.getInstance(null).setPrefsName(downloadRequest.getRemoteId());
            DropboxManager.getInstance(null).initSession(getApplicationContext());
            iaFile = DropboxManager.getInstance(null).downloadFile(cloudPath, downloadRequest.getRemoteId(), getApplicationContext());
            // Cuts the remote path back to its folder, and the relative path becomes the drive
            // name plus that folder, for example "<drive name>/a/". A path with no slash gives -1
            // here and substring throws.
            int indexFolder = cloudPath.lastIndexOf("/");
            cloudPath = cloudPath.substring(0, indexFolder) + "/";
            ((DropboxFile) iaFile).setRelativePath(((CloudFile)iaFile).getDriveName() + cloudPath);

        } else if (cloudStorageType == 4) {
            GDDownloadUploadRequest gdDownloadRequest = (GDDownloadUploadRequest) intent.getSerializableExtra("GdDownloadRequest");
            GDFile file = (GDFile) gdDownloadRequest.getCloudFile();
            boolean downloadFile = true;
            // check whether it was able to fetch from google drive
            // if it was not able to fetch from drive, file will be not null
            // but local path will be empty
            if (file != null && !TextUtils.isEmpty(file.getLocalPath())) {
                File driveFile = new File(file.getLocalPath());
                if (driveFile.exists()) {
                    downloadFile = false;
                }
            }
            // Runs when there is no file, no local path or the local copy is gone; file is then
            // replaced by freshly fetched metadata.
            if (downloadFile) {
                DriveClient driveClient = DriveClient.getInstance(getApplicationContext());
                String remoteId = gdDownloadRequest.getRemoteId();
                String fileId = gdDownloadRequest.getFileId();
                Context context = getApplicationContext();
                DebugLog.debug();
                HashMap authHeaders = DriveApi.getAuthHeaders(context, remoteId);
                // Without stored auth headers the token is refreshed first, so the metadata fetch
                // below has credentials.
                if (authHeaders == null) {
                    driveClient.refreshAccessToken(remoteId);
                }
                file = driveClient.fetchFileInfo(remoteId, fileId, context);
                // A null or errored metadata result skips the download, and a null one leaves
                // iaFile null.
                if (file != null && !file.isErrorOccured()) {
                    DebugLog.debug();
                    String tempRemoteId = file.getRemoteId();
                    // Headers are read again for the remote id that the fetched metadata carries,
                    // and the download uses them.
                    authHeaders = DriveApi.getAuthHeaders(driveClient.context, tempRemoteId);
                    String downloadedPath = driveClient.downloadFile(file, authHeaders);
                    DebugLog.debug();
                    // downloadFile reports an unauthorized reply as the string "401"; the token is
                    // then refreshed and the download is tried once more, with no further retry.
                    if (downloadedPath != null && !TextUtils.isEmpty(downloadedPath) && downloadedPath.equals("401")) {
                        driveClient.refreshAccessToken(tempRemoteId);
                        authHeaders = DriveApi.getAuthHeaders(driveClient.context, tempRemoteId);
                        downloadedPath = driveClient.downloadFile(file, authHeaders);
                    }
                    DebugLog.debug();
                    if (downloadedPath != null && !TextUtils.isEmpty(downloadedPath)) {

                        file.setLocalPath(downloadedPath);
                    } else {
                        // With no path, the file is marked as errored and given the id, drive name
                        // and remote id from the request so later code can still identify it.
                        DebugLog.debug();
                        file.setId(fileId);
                        file.setDriveName(IAnnotateUtils.getRemoteNameById(context, remoteId));
                        file.setRemoteId(remoteId);
                        file.setErrorOccured(true);
                    }
                }

            }
            if (file != null) {
                // Search results outside the root get a relative path rebuilt from their parent
                // folder chain; everything else takes the path the request carried.
                if (!file.isInRoot() && fromSearch) {
                    String relativePath = DriveClient.getInstance(getApplicationContext()).buildFolderPath(gdDownloadRequest.getRemoteId(), file.getParentId());
                    DebugLog.debug();
                    file.setRelativePath(relativePath);
                } else {
                    file.setRelativePath(gdDownloadRequest.getRelativePath());
                }
            }
            iaFile = file;

        } else if (cloudStorageType == 6) {
            GDDownloadUploadRequest gdDownloadRequest = (GDDownloadUploadRequest) intent
                    .getSerializableExtra("GdDownloadRequest");
            OneDriveFile file = (OneDriveFile) gdDownloadRequest.getCloudFile();
            boolean downloadFile = true;
            // check whether the file was already downloaded from OneDrive
            if (file != null && !TextUtils.isEmpty(file.getLocalPath())) {
                File driveFile = new File(file.getLocalPath());
                if (driveFile.exists()) {
                    downloadFile = false;
                }
            }
            // Unlike the Drive branch, no metadata fetch or advance refresh happens; the remote id
            // comes from the request's own file, so that file must not be null here.
            if (downloadFile) {
                OneDriveClient driveClient = OneDriveClient.getInstance(getApplicationContext());
                Context context = getApplicationContext();
                String remoteId = file.getRemoteId();
                HashMap authHeaders = DriveApi.getAuthHeaders(context, remoteId);
                String tempFilePath = driveClient.downloadFile(file, authHeaders);
                DebugLog.debug();
                // Same single refresh and retry on a "401" result as the Drive branch.
                if (tempFilePath != null && !TextUtils.isEmpty(tempFilePath) && tempFilePath.equals("401")) {
                    driveClient.refreshAccessToken(remoteId);
                    authHeaders = DriveApi.getAuthHeaders(context, remoteId);
                    tempFilePath = driveClient.downloadFile(file, authHeaders);

                }
                // The download state is set to 3 whatever the outcome; only a non-empty path
                // attaches the File and local path, and otherwise the file is flagged as errored.
                file.setDownloadState(3);
                if (!TextUtils.isEmpty(tempFilePath)) {
                    file.setFile(new File(tempFilePath));
                    file.setLocalPath(tempFilePath);
                } else {
                    file.setErrorOccured(true);
                }
            }

            if (file != null) {
                // A file counts as in the root only when its parent id is exactly "/drive/root";
                // an empty parent id counts as not in the root, so a search hit with no parent
                // goes through buildFolderPath.
                boolean inRootFolder = !TextUtils.isEmpty(file.getParentId()) ? file.getParentId().equals("/drive/root") : false;
                if (!inRootFolder && fromSearch) {
                    String relativePath = WebServiceClient.getInstance(getApplicationContext()).buildFolderPath(gdDownloadRequest.getRemoteId(), file.getParentId());
                    DebugLog.debug();
                    file.setRelativePath(relativePath);
                } else {
                    file.setRelativePath(gdDownloadRequest.getRelativePath());
                }
            }
            iaFile = file;
        } else if (cloudStorageType == 7) {
            DebugLog.info();
            // Box requests come under the CloudDownloadRequest key and always fetch fresh file
            // info, with no local-copy shortcut.
            GDDownloadUploadRequest downloadRequest = (GDDownloadUploadRequest) intent.getSerializableExtra("CloudDownloadRequest");
            BoxWebService boxWebService = BoxWebService.getInstance(getApplicationContext());
            String remoteId = downloadRequest.getRemoteId();
            String fileId = downloadRequest.getFileId();
            BoxFileItem boxFile = boxWebService.getFileInfo(remoteId, fileId);
            if (boxFile != null && !boxFile.isErrorOccured()) {
                String tempRemoteId = boxFile.getRemoteId();
                HashMap authHeaders = DriveApi.getAuthHeaders(boxWebService.context, tempRemoteId);
                String tempFilePath = boxWebService.downloadFile(boxFile, authHeaders);
                // One refresh and retry on "401", as in the other branches.
                if (tempFilePath != null && !TextUtils.isEmpty(tempFilePath) && tempFilePath.equals("401")) {
                    boxWebService.refreshAccessToken(tempRemoteId);
                    authHeaders = DriveApi.getAuthHeaders(boxWebService.context, tempRemoteId);
                    tempFilePath = boxWebService.downloadFile(boxFile, authHeaders);
                }
                DebugLog.debug();
                if (tempFilePath != null && !TextUtils.isEmpty(tempFilePath)) {
                    boxFile.setLocalPath(tempFilePath);
                } else {
                    DebugLog.debug();
                    boxFile.setId(fileId);
                    boxFile.setBoxName(IAnnotateUtils.getRemoteNameById(boxWebService.context, remoteId));
                    boxFile.setBoxId(remoteId);
                    boxFile.setErrorOccured(true);
                }
            }
            new StringBuilder("RelativePath: ").append(boxFile != null ? boxFile.getRelativePath() : null);
            DebugLog.debug();
            // Search results keep whatever relative path getFileInfo filled in; other downloads
            // take the path from the request.
            if (boxFile != null && !fromSearch) {
                boxFile.setRelativePath(downloadRequest.getRelativePath());
            }
            iaFile = boxFile;

        } else if (cloudStorageType == 1) {
            // No download here: the request already holds the file item.
            FileConversionRequest conversionRequest = (FileConversionRequest) intent.getSerializableExtra("FileConversionRequest");
            iaFile = conversionRequest.getFileItem();
            // the file's conversion ends with this job
            Utils.removeConversionProgressFile(conversionRequest.getFileItem().getPath());
        }

        new StringBuilder("destroyed: ").append(destroyed);
        DebugLog.debug();
        // After onDestroy, a cloud result is neither imported nor broadcast; only its local file,
        // if any, is deleted. A null or non-cloud result still takes the else path even then.
        if (destroyed && iaFile instanceof CloudFile) {
            String tempFilePath = ((CloudFile)iaFile).getLocalPath();
            if (!TextUtils.isEmpty(tempFilePath)) {
                File tempFile = new File(tempFilePath);
                tempFile.delete();
            }
        } else {
            // Every result is recorded here, including null and errored ones.
            AppState.getInstance().history.add(iaFile);
            boolean notifyFileBrowser = false;
            if (iaFile != null && !iaFile.isErrorOccured()) {
                IADoc iaDoc = null;
                if (iaFile instanceof CloudFile) {
                    CloudFile cloudFile = (CloudFile) iaFile;
                    new StringBuilder("MimeType: ").append(iaFile.getMimeType());
                    DebugLog.debug();
                    iaDoc = IAnnotateUtils.createDocumentFromCloudFile(cloudFile);
                } else {
                    iaDoc = IAnnotateUtils.createDocumentFromFile(iaFile);
                }
                new StringBuilder("@@##iaDoc: ").append(iaDoc).append(" session id:").append(sessionId);
                DebugLog.debug();
                // A document not yet in the session is imported; one already there is left as is,
                // and the broadcast asks for the file browser to be notified instead.
                DocumentAnnotations annotations = ((IAnnotateApp) getApplication()).findSession(sessionId);
                if (annotations.findAnnotationForSource(iaDoc) == null) {
                    new StringBuilder("Creating session for ").append(iaDoc.toString());
                    DebugLog.debug();
                    annotations.importDocument(iaDoc, 1000);

                } else {
                    notifyFileBrowser = true;
                    DebugLog.info();
                }
            }
            DebugLog.debug();

            DebugLog.debug();
            // Sent after every import attempt, errored ones included, carrying the
            // image-conversion flag through and saying whether the document was already present.
            Intent downloadComplete = new Intent();
            downloadComplete
                    .setAction("com.rendavan.android.iannotate.action.DOWNLOAD_COMPLETE");
            downloadComplete.addCategory(Intent.CATEGORY_DEFAULT);
            downloadComplete
                    .putExtra(
                            "ImageConversionRequest",
                            imageConversionRequest);
            downloadComplete.putExtra(
                    "NotifyFileBrowser",
                    notifyFileBrowser);
            sendBroadcast(downloadComplete);
        }
    }


    @Override
    public void onStart(Intent intent, int startId) {
        // Replaces IntentService's start handling without calling super. The intent becomes a task
        // ordered by its priority extra (default 0), with startId as its arrival order, and each
        // task sends one empty message 0 to the handler thread.
        DownloadPriorityTask task=new DownloadPriorityTask(this,(byte) 0);
        task.intent = intent;
        task.arrivalOrder = startId;
        task.priority = intent.getIntExtra("priority", 0);
        queue.add(task);
        handler.sendEmptyMessage(0);
    }

}
