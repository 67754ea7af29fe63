/*
 * Fetches one folder listing off the UI thread and hands it to a ResultListener on the UI thread.
 * doInBackground dispatches on the cloud type in the LoadRequest to the Dropbox, Google Drive,
 * OneDrive or Box code, and stamps the result's count with that type. Whatever the type or
 * failure, the listener receives a non-null FileListResponse.
 */
package com.rendavan.iannotate.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.LoadRequest;
import com.rendavan.iannotate.model.ResultListener;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

public class FileListTask extends AsyncTask
{
    Context context;
    ResultListener callback;
    int storageType;
    private static final String TAG = FileListTask.class.getSimpleName();
    LoadRequest params;
    /**
     * Holds the Dropbox result, which listDbxFiles leaves here instead of returning it;
     * doInBackground wraps it when no response came back.
     */
    private ArrayList files = new ArrayList();

    public FileListTask(LoadRequest params)
    {
        this.params = params;
        context = params.context;
        callback = params.resultListener;
        storageType = params.cloudType;
        DebugLog.logDebug();
    }

    /**
     * Types 0, 2, 4 and 5 each have a branch; any other value, or a branch returning null, yields
     * a response built from the files field, which is empty unless the Dropbox branch filled it.
     */
    @Override
    protected Object doInBackground(Object[] args)
    {
        FileListResponse response = null;
        if (storageType == 0)
        {
            response = listDbxFiles(params.path);
        }
        else if (storageType == 2)
        {
            response = listGDfiles(params.remoteId, params.folderId, params.pageToken);
        }
        else if (storageType == 4)
        {
            OneDriveClient oneDriveClient = OneDriveClient.getInstance(context);
            String remoteId = params.remoteId;
            String folderId = params.folderId;
            int pageSize = params.limit;
            String nextLink = params.nextLink;
            // When no token is stored, a refresh is done before the first request instead of
            // waiting for a 401.
            if (DriveApi.getAuthHeaders(oneDriveClient.context, remoteId) == null)
            {
                oneDriveClient.refreshAccessToken(remoteId);
            }
            // An empty nextLink means the first page, built from folderId and limit; later pages
            // reuse the link returned by the previous call.
            if (TextUtils.isEmpty(nextLink))
            {
                nextLink = OneDriveApi.getChildrenUrl(folderId, pageSize);
            }
            DebugLog.logDebug();
            String result = oneDriveClient.get(nextLink, DriveApi.getAuthHeaders(oneDriveClient.context, remoteId));
            // Retry once with a refreshed token when the request was unauthorized
            if (!TextUtils.isEmpty(result) && result.equals("401"))
            {
                oneDriveClient.refreshAccessToken(remoteId);
                result = oneDriveClient.get(nextLink, DriveApi.getAuthHeaders(oneDriveClient.context, remoteId));
            }
            response = OneDriveApi.parseFileList(result, remoteId, IAnnotateUtils.getRemoteNameById(oneDriveClient.context, remoteId));
            // This runs without a null check, so OneDriveApi.parseFileList must return a response
            // for this branch to complete.
            oneDriveClient.markDownloadStates(response.files, oneDriveClient.context);
            DebugLog.logDebug();
        }
        else if (storageType == 5)
        {
            response = BoxWebService.getInstance(context).listFolderItems(params.remoteId, params.folderId, params.offset, params.limit);
        }
        if (response == null)
        {
            response = new FileListResponse(null);
            response.files = files;
        }
        // The count field carries the storage type back to the listener, not a number of files.
        response.count = storageType;
        return response;
    }

    @Override
    protected void onPostExecute(Object o)
    {
        FileListResponse response = (FileListResponse) o;
        if (callback != null)
        {
            callback.onResult(response);
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }


    /**
     * The context must be an Activity for the casts here. Folders are listed only when the
     * manager's selectedIndex is 0; otherwise an empty list is filtered. Returning null sends
     * doInBackground to its fallback that uses files.
     */
    private FileListResponse listDbxFiles(String path)
    {
        CloudManager cloudManager = CloudManager.getInstance((Activity) context);
        ArrayList dbxFiles = new ArrayList();
        if (cloudManager.selectedIndex == 0)
        {
            dbxFiles = cloudManager.toDropboxFiles(DropboxManager.getInstance(cloudManager.context).listFolder(path));
        }

        files = cloudManager.filterSupportedFiles(dbxFiles, (Activity) context);
        return null;
    }

    /**
     * Delegates paging to DriveClient, passing pageToken through unchanged.
     */
    private FileListResponse listGDfiles(String remoteId, String folderId, String pageToken)
    {
        DriveClient driveClient = DriveClient.getInstance(context);
        FileListResponse response = driveClient.listCloudFiles(remoteId, folderId, pageToken);
        return response;
    }

}
