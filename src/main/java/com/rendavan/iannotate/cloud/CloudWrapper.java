/*
 * Singleton that lists Dropbox entries as DropboxFile items, filters them to supported extensions
 * and marks each item's download state. The state comes from an in-memory in-progress map and from
 * whether a cached copy exists under a per-user, per-remote local directory. It also keeps a
 * persisted map from local path to CloudFileState with close times, and clearExpiredFiles, run
 * when the singleton is first built, deletes cached copies closed longer than three days ago.
 * Remote-connection names and ids come from the stored "remote_connections" list. Create, update
 * and delete requests for remotes run through the calling BaseActivity's taskFragment.
 */
package com.rendavan.iannotate.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.codec.CreateRemoteCodec;
import com.rendavan.iannotate.codec.DeleteRemoteCodec;
import com.rendavan.iannotate.codec.UpdateRemoteCodec;
import com.rendavan.iannotate.dto.CreateRemoteRequest;
import com.rendavan.iannotate.dto.DeleteRemoteRequest;
import com.rendavan.iannotate.dto.UpdateRemoteRequest;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Model;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.service.BoxRefreshTokenService;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Utils;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudWrapper {

    public static final String DROPBOX_ROOT_ID = "/";
    public static final String BOX_ROOT_ID = "0";
    public static final String GOOGLE_DRIVE_ROOT_ID = "root";
    public static final String ONE_DRIVE_ROOT_ID = "me/skydrive";

    /**
     * Codes held in cloudType; CLOUD_TYPE_NONE (-1) means no cloud is being browsed, which is what
     * isInCloud tests.
     */
    public static final int CLOUD_TYPE_DROPBOX = 0;
    public static final int CLOUD_TYPE_GDRIVE  = 2;
    public static final int CLOUD_TYPE_ONEDRIVE  = 4;
    public static final int CLOUD_TYPE_BOX   = 5;
    public static final int CLOUD_TYPE_NONE  = -1;
    public static final int CLOUD_ROOT_DIRECTORY  = 6;
    /**
     * Upper-case extensions that filterFiles accepts, compared against the text after a path's
     * last dot once it is upper-cased, so "a.Pdf" passes as "PDF".
     */
    public static final List<String> fileFormats = Arrays.asList(
            "PDF","DOCX","DOC","PPT","PPTX","XLS","XLSX","RTF","JPG","JPEG","JPE","JFIF","PNG","TIF","TIFF","GIF","BMP","DIB");

    private static final String TAG =CloudWrapper .class.getSimpleName();
    // Expire time for local files 3 days
    static final long EXPIRY_TIME = 3 * 24 * 60 * 60 * 1000;
    /**
     * Storage key for the local-path to CloudFileState map; every state method below reads the
     * whole map under this key and writes it back whole.
     */
    private static final String CLOUD_FILES = "Open Cloud Files";

    private Context mContext;
    /**
     * Only getAllFiles branches on this value, and only the Dropbox case fetches anything.
     */
    int cloudType = CLOUD_TYPE_NONE;
    public String cloudName;
    /**
     * In-memory only: keys are path + " - " + cloudId and the value is 2 while a download runs.
     * Nothing here persists it, and clearDownloadProgress empties it.
     */
    private Map<String, Integer> downloadProgressFile = new HashMap<String, Integer>();
    private static CloudWrapper instance =null;

    /**
     * The first call builds the instance and runs init with the given context. Later calls only
     * replace mContext, so every instance method uses the latest caller's context. When
     * clearExpiredFiles finds an expired file it casts mContext to Activity, so in that case the
     * first context must be an Activity.
     */
    public static CloudWrapper getInstance(Context context){

        if (instance ==null){
            instance = new CloudWrapper();
            instance.mContext = context;
            instance.init();
        } else {
            instance.mContext = context;
        }
        return instance;
    }

    private void init(){
        // Clear all the files that were closed more than 3 days ago
        clearExpiredFiles();
    }

    /**
     * Reflects only the Dropbox wrapper's connection, whatever cloudType holds.
     */
    public boolean isConnected() {
        return IADropboxWrapper.getInstance(mContext).isConnected();
    }

    /**
     * Fetches a Dropbox listing only when cloudType is CLOUD_TYPE_DROPBOX. For any other type the
     * list stays empty, yet filterFiles still runs and calls setModelData.
     */
    public ArrayList<IAnnotateFile> getAllFiles(String path, Context context){

        ArrayList<IAnnotateFile> fileList = new ArrayList<IAnnotateFile>();
        if (cloudType == CLOUD_TYPE_DROPBOX) {
            ArrayList<Entry> list = IADropboxWrapper.getInstance(mContext).getAllFiles(path);
            fileList = getAnnotateFileList(list);
        }
        return filterFiles(fileList, context);
    }

    /**
     * Maps every entry to a DropboxFile, folders included, and returns an empty list for null or
     * empty input. Both id and cloud path are set to the full entry path. The name is the text
     * after the last slash, so "/Docs/a.pdf" gives "a.pdf".
     */
    public ArrayList<IAnnotateFile> getAnnotateFileList(List<Entry> list) {
        ArrayList<IAnnotateFile> fileList = new ArrayList<IAnnotateFile>();
        if (list != null && !list.isEmpty()) {
            for (Entry entry : list) {
                // Create Dropbox file item
                DropboxFile dropboxFileItem = new DropboxFile();
                String fInfo = entry.path.substring(entry.path.lastIndexOf("/") + 1, entry.path.length());
                File file = new File(fInfo);
                dropboxFileItem.setFile(file);
                dropboxFileItem.setName(file.getName());
                AppLog.d(TAG, "Dropbox file size " + entry.bytes);
                dropboxFileItem.setSize(entry.bytes);
                dropboxFileItem.setCloudPath(entry.path);
                dropboxFileItem.setId(entry.path);
                dropboxFileItem.setFolder(entry.isDir);
                dropboxFileItem.setMimeType(entry.mimeType);
                // The current Dropbox id and its remote name are looked up again for each entry.
                // getRemoteId returns null when no stored remote has that name.
                String cloudId = AppPreferences.getInstance(mContext).getString("current_dropbox_id");
                String cloudName  = null;
                cloudName = Utils.getRemoteName(mContext, cloudId);
                // Add cloud details to file item
                dropboxFileItem.setDropboxName(cloudName);
                dropboxFileItem.setDropboxId(getRemoteId(cloudName));
                fileList.add(dropboxFileItem);
            }
        }
        return fileList;
    }

    /**
     * Same mapping as getAnnotateFileList, but folders are dropped and setId is never called, so
     * results carry only the cloud path as their locator.
     */
    public ArrayList<IAnnotateFile> getSearchFileList(List<Entry> list) {
        ArrayList<IAnnotateFile> fileList = new ArrayList<IAnnotateFile>();
        if (list != null && !list.isEmpty()) {
            for (Entry entry : list) {
              if (!entry.isDir) {
                  // Create Dropbox file item
                  DropboxFile dropboxFileItem = new DropboxFile();
                  String fInfo = entry.path.substring(entry.path.lastIndexOf("/") + 1, entry.path.length());
                  File file = new File(fInfo);
                  dropboxFileItem.setFile(file);
                  dropboxFileItem.setName(file.getName());
                  AppLog.d(TAG, "Dropbox file size " + entry.bytes);
                  dropboxFileItem.setSize(entry.bytes);
                  dropboxFileItem.setCloudPath(entry.path);
                  dropboxFileItem.setFolder(entry.isDir);
                  dropboxFileItem.setMimeType(entry.mimeType);
                  String cloudId = AppPreferences.getInstance(mContext).getString("current_dropbox_id");
                  String cloudName = Utils.getRemoteName(mContext, cloudId);

                  // Add cloud details to file item
                  dropboxFileItem.setDropboxName(cloudName);
                  dropboxFileItem.setDropboxId(getRemoteId(cloudName));
                  fileList.add(dropboxFileItem);
              }
            }
        }
        return fileList;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void resetCloud(){
        cloudType = CLOUD_TYPE_NONE;
    }

    public boolean isInCloud(){
        return cloudType != CLOUD_TYPE_NONE;

    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    /**
     * Keeps folders in the result.
     */
    public ArrayList<IAnnotateFile> filterFiles(ArrayList<IAnnotateFile> list, Context mContext){
        return filterFiles(list, mContext, false);
    }

    /**
     * A folder passes unless skipDirectories is set. A file passes only if it has a MIME type and
     * its upper-cased extension is in fileFormats; it then takes that extension as its file type.
     * A file with a null MIME type is dropped silently.
     */
    public ArrayList<IAnnotateFile> filterFiles(ArrayList<IAnnotateFile> list, Context mContext, boolean skipDirectories){
        ArrayList<IAnnotateFile> resultList = new ArrayList<IAnnotateFile>();
        if (list != null && !list.isEmpty()) {
            for(IAnnotateFile item :list){
                if (item.isFolder()){
                    if (!skipDirectories)
                    resultList.add(item);
                } else {
                    // Non-folder items must be DropboxFile instances, or this cast throws
                    // ClassCastException.
                    String mimeType = ((DropboxFile)item).getMimeType();
                    if (mimeType != null){
                        String path = ((DropboxFile)item).getCloudPath();
                        // With no dot, lastIndexOf gives -1 and the substring starts at 0. So
                        // "/notes" yields "/NOTES", which is not in the list, and the item is
                        // dropped.
                        String  ext= path.substring(path.lastIndexOf(".") + 1, path.length());
                        if (fileFormats.contains(ext.toUpperCase())){
                            ((DropboxFile)item).setFileType(ext.toUpperCase());
                            resultList.add(item);
                        } else {
                           //Not supported file formats
                        }
                    }
                }
            }
        }
        // Runs with the Dropbox type even for an empty result, so the returned items always have
        // fresh download states.
        setModelData(CLOUD_TYPE_DROPBOX, resultList, mContext);
        return  resultList;
    }

    /**
     * Sets each item's download state. It is 2 when isInProgress reports a running download.
     * Otherwise it is 3 when the cached copy exists, and then the item's file and local path are
     * filled in. In every other case it is 1. The cache root is <external files dir>/cloud/<user
     * email>/<cloud id>.
     */
    public void setModelData(int cloudType, ArrayList<IAnnotateFile> fileItemList, Context context){

        User user = Utils.getUser(context);
        String userName = user.getEmail();
        String localDir = "";
        String fileName = "";
        String tempPath = "";
        String tempCloudId = "";

        if (cloudType == CLOUD_TYPE_DROPBOX) {

            tempCloudId = AppPreferences.getInstance(null).getString("current_dropbox_id");
           // For example, external dir "/ext", email "u@x" and id "7" give "/ext/cloud/u@x/7".
           localDir = context.getExternalFilesDir(null).getPath() + "/cloud/" + userName + "/" + tempCloudId;
        } else if (cloudType == CLOUD_TYPE_BOX) {
            if ((fileItemList != null) && (!fileItemList.isEmpty())){
                String id = AppPreferences.getInstance(mContext).getString("current_box_id");
                localDir = context.getExternalFilesDir(null).getPath() + "/cloud/" + userName + "/" + id;
                tempCloudId = id;
                AppLog.i(TAG, "loacal directory:"+localDir);
            }
        }


        if ((fileItemList != null) && (!fileItemList.isEmpty())){
            for (IAnnotateFile file : fileItemList){

                if (cloudType == CLOUD_TYPE_DROPBOX) {
                    DropboxFile dropboxFile = ((DropboxFile) file);
                    fileName = dropboxFile.getCloudPath();
                    // Keeps everything from the first slash, so "/Docs/a.pdf" is used whole and
                    // the file checked is localDir + "/" + "/Docs/a.pdf".
                    int index = fileName.indexOf("/");
                    tempPath = fileName.substring(index);
                } else if (cloudType == CLOUD_TYPE_BOX) {
                    BoxFileItem boxFileItem = ((BoxFileItem)file);
                    // Box copies are cached under parent id and then name, while progress is
                    // tracked by the item id instead of a path.
                    tempPath = boxFileItem.getParentId()+"/"+file.getName();
                    fileName = boxFileItem.getId();
                }

                AppLog.d(TAG,"#####File path "+localDir +"/"+ tempPath);
                File f = new File(localDir +"/"+ tempPath);


                // The in-progress check comes first, so an item still downloading shows state 2
                // even if a local file already exists.
                if (isInProgress(fileName, tempCloudId) == 2){
                    ((CloudFile) file).setDownloadState(2);
                } else if ( f.exists()) {
                    ((CloudFile) file).setDownloadState(3);
                    file.setFile(f);
                    ((CloudFile) file).setLocalPath(f.getAbsolutePath());
                } else {
                    ((CloudFile) file).setDownloadState(1);
                }

            }
        }
    }

    /**
     * Marks a file as open by setting its close time to -1, which clearExpiredFiles skips. If the
     * path is already stored, the stored state is kept and only reset to -1, and the passed state
     * is ignored.
     */
    public void addNewCloudFile(CloudFileState cloudfileState, String filePath) {
        // A null result starts a fresh map, so the first opened file can still be saved.
        HashMap<String, CloudFileState> cloudFileStates = (HashMap<String, CloudFileState>) Utils.retrieveObject(mContext, CLOUD_FILES);
        if (cloudFileStates ==null){
            cloudFileStates = new HashMap<String, CloudFileState>();
        }

        if (!cloudFileStates.containsKey(filePath)){
            cloudfileState.setTimeClosedOn(-1);
            cloudFileStates.put(filePath, cloudfileState);
        } else{
           CloudFileState oldState =  cloudFileStates.get(filePath);
            oldState.setTimeClosedOn(-1);
        }

        Utils.storeObject(mContext, CLOUD_FILES, cloudFileStates);
    }

    /**
     * Returns the stored state, or null when there is none. With isFileClose set, it stamps the
     * current time as the close time and persists it, which starts the three-day expiry window.
     */
    public CloudFileState getCloudFile(String localPath, boolean isFileClose) {
        HashMap<String, CloudFileState> cloudFileStates = (HashMap<String, CloudFileState>) Utils.retrieveObject(mContext, CLOUD_FILES);
        CloudFileState cloudFileState = null;
        if (cloudFileStates != null && cloudFileStates.containsKey(localPath)) {
            cloudFileState = cloudFileStates.get(localPath);
            if (isFileClose){
                cloudFileState.setTimeClosedOn(System.currentTimeMillis());
                Utils.storeObject(mContext, CLOUD_FILES, cloudFileStates);
            }
        }
        return cloudFileState;
    }

    /**
     * Adds or replaces the entry, but only when a map is already stored; with none stored the call
     * does nothing.
     */
    public void updateCloudFile(CloudFileState cloudFileState, String localPath) {
        HashMap<String, CloudFileState> cloudFileStates = (HashMap<String, CloudFileState>) Utils.retrieveObject(mContext, CLOUD_FILES);
        if (cloudFileStates != null ) {
            cloudFileStates.put(localPath, cloudFileState);
            Utils.storeObject(mContext, CLOUD_FILES, cloudFileStates);
        }
    }

    /**
     * Returns the removed state or null. The map is written back even when the path was absent.
     */
    public CloudFileState removeCloudFile(String localPath) {
        HashMap<String, CloudFileState> cloudFileStates = (HashMap<String, CloudFileState>) Utils.retrieveObject(mContext, CLOUD_FILES);
        CloudFileState cloudFileState = null;
        if (cloudFileStates != null ) {
            cloudFileState = cloudFileStates.remove(localPath);
            Utils.storeObject(mContext, CLOUD_FILES, cloudFileStates);
        }
        return cloudFileState;
    }


    /**
     * Returns the stored map, or null when retrieveObject gives none.
     */
    public HashMap<String, CloudFileState> getDownloadedCloudFiles() {
        HashMap<String, CloudFileState> cloudFileStates = (HashMap<String, CloudFileState>) Utils.retrieveObject(mContext, CLOUD_FILES);
        return cloudFileStates;
    }

    /**
     * Deletes cached copies whose close time is more than EXPIRY_TIME ago; open files (-1) are
     * kept. For example, a file closed at time T is deleted once the current time exceeds T +
     * 259,200,000 ms. Entries whose local file is already missing stay in the map.
     */
    public void clearExpiredFiles() {

        AppLog.i(TAG, "ClearExpiredFiles");
        HashMap<String, CloudFileState> cloudFileStates = (HashMap<String, CloudFileState>) Utils.retrieveObject(mContext, CLOUD_FILES);
        if (cloudFileStates != null) {
            AppLog.i(TAG, "##Quick  preferences size " + cloudFileStates.size());
            // Paths are collected here and removed after the loop, because removing from the map
            // while iterating its values would throw ConcurrentModificationException.
            ArrayList<String> toBeDeleted = new ArrayList<String>();
            long currentTime = System.currentTimeMillis();
            for (CloudFileState cloudFileState : cloudFileStates.values()){
                long timeClosedOn = cloudFileState.getTimeClosedOn();

                if (timeClosedOn != -1){

                    long requiredTime = timeClosedOn + EXPIRY_TIME;

                    if (currentTime > requiredTime ){
                        AppLog.i(TAG, "##Quick Delete file " + cloudFileState.getLocalFilePath());
                        File f = new File(cloudFileState.getLocalFilePath());
                        if (f.exists()){
                            // Removes the entry from stored state through the singleton before the
                            // file is deleted; the cast needs mContext to be an Activity. The
                            // final store below writes back this method's own copy of the map,
                            // which then sets the stored result.
                            getInstance((Activity) mContext).removeCloudFile(cloudFileState.getLocalFilePath());
                            if (f.delete()){
                                toBeDeleted.add(cloudFileState.getLocalFilePath());
                                AppLog.i(TAG, "##Quick removing preferences " + cloudFileStates.size());
                            }
                        }
                    }
                }

            }
            if (!toBeDeleted.isEmpty()){
                for (String  path : toBeDeleted){
                    cloudFileStates.remove(path);
                }
                Utils.storeObject(mContext, CLOUD_FILES, cloudFileStates);
            }
        }
    }

    /**
     * Joining path and cloud id with " - " tracks the same path on two remotes separately.
     */
    public void addDownloadProgressFile(String path, String cloudId){
        downloadProgressFile.put(path +" - "+cloudId, 2);
    }

    public void removeDownloadProgress(String path, String cloudId){
        downloadProgressFile.remove(path +" - "+cloudId);
    }

    // 1 - Not in progress, 2 - in progress
    public int isInProgress(String path, String cloudId){
        // Returns the stored value (2) when the key exists and 1 otherwise; setModelData compares
        // the result with 2.
        return  downloadProgressFile.containsKey(path+" - "+cloudId)?downloadProgressFile.get(path+" - "+cloudId): 1;
    }

    public void clearDownloadProgress(){
        downloadProgressFile.clear();
    }

    /**
     * Picks the localized display name and the service-type string for the code, then makes the
     * name unique among stored remotes of that type. An unknown code leaves both null, so the
     * result is null.
     */
    public String getNewCloudName(int type){
        String name = null;
        String serviceType = null;
        switch(type) {
            case CloudWrapper.CLOUD_TYPE_DROPBOX:
                name = mContext.getString(R.string.dropbox);
                serviceType = "dropbox";
                break;
            case CloudWrapper.CLOUD_TYPE_BOX:
                name = mContext.getString(R.string.box);
                serviceType = "box";
                break;
            case CloudWrapper.CLOUD_TYPE_GDRIVE:
                name = mContext.getString(R.string.google_drive);
                serviceType = "gdrive";
                break;
            case CloudWrapper.CLOUD_TYPE_ONEDRIVE:
                name = mContext.getString(R.string.one_drive);
                serviceType = "skydrive";
                break;
            default:
                break;
        }
        return getName(name,serviceType);
    }

    /**
     * Collects the names of stored remotes with the same service type. If the base name is taken,
     * it appends the first free " - n" suffix starting at 1. For example, with "Dropbox" and
     * "Dropbox - 1" stored, the result is "Dropbox - 2".
     */
    private String getName(String name, String serviceType){
        ArrayList<String> namesList = new ArrayList<String>();
        ArrayList<Remote> remotesList = (ArrayList<Remote>) Utils.retrieveObject(mContext, "remote_connections");
        if (remotesList != null && !remotesList.isEmpty()){
            for (Remote data:remotesList){
                if (data.getServiceType().equals(serviceType)){
                    namesList.add(data.getName());
                }
            }
        }

        if (namesList.contains(name)){
            // Find the first free numeric suffix
            int index = 1;
           while (namesList.contains((name+" - "+index))){
                index++;
           }
            name = name + " - "+index;
            return name;
        } else {
            return name;
        }
    }

    public String getCloudName() {
        return cloudName;
    }

    /**
     * Sends a POST that creates a remote for the current user, carrying service name, type and
     * access token, with default set to false. Nothing is sent for a null or empty name. mContext
     * must be a BaseActivity, whose taskFragment runs the request with a progress message.
     */
    public static void registerRemoteWithUser(Context mContext, String remoteName, String remoteType, String token) {

        if(!TextUtils.isEmpty(remoteName)) {
            CreateRemoteRequest request = new CreateRemoteRequest();
            User user = Utils.getUser(mContext);
            request.setEmail(user.getEmail());
            request.setUserAuthToken(user.getAuthToken());
            request.setServiceName(remoteName);
            request.setServiceType(remoteType);
            request.setServiceAccessToken(token);
            request.setDefault(false);

            CreateRemoteCodec codec = new CreateRemoteCodec();
            HTTPTransport transport = new HTTPTransport(
                    request.getUrl(), HTTPTransport.HttpMethod.POST, request.getHeaders());
            // Only 201 passes validation; any other code, including 200, fails.
            HTTPTransport.ResponseCodeValidator responseCodeValidator = new HTTPTransport.ResponseCodeValidator() {
                @Override
                public boolean validateResponseCode(int responseCode) {
                    return responseCode == 201;
                }
            };
            transport.setResponseCodeValidator(responseCodeValidator);
            ((BaseActivity) mContext).taskFragment
                    .executeRequest(request, codec, transport, true,
                            mContext.getString(R.string.progress_register_remote));
        }
    }

    /**
     * Sends a DELETE for the given remote id with the user's email and auth token. No custom
     * response validator is set, unlike the create call. mContext must be a BaseActivity.
     */
    public static void deleteRemoteConnections(Context mContext, String remoteId) {
        DeleteRemoteRequest request = new DeleteRemoteRequest();
        User user = Utils.getUser(mContext);
        request.setEmail(user.getEmail());
        request.setUserAuthToken(user.getAuthToken());
        request.setRemoteId(remoteId);

        DeleteRemoteCodec codec = new DeleteRemoteCodec();
        HTTPTransport transport = new HTTPTransport(request.getUrl(), HTTPTransport.HttpMethod.DELETE, request.getHeaders());
        ((BaseActivity)mContext).taskFragment.executeRequest(request, codec, transport, true,
                mContext.getString(R.string.progress_delete_remote));

    }

    /**
     * Sends a PUT that renames the given remote to newName for the current user; mContext must be
     * a BaseActivity.
     */
    public static void updateRemoteConnection(Context mContext, String remoteId, String newName){
        UpdateRemoteRequest request = new UpdateRemoteRequest();
        request.setServiceName(newName);
        User user = Utils.getUser(mContext);
        request.setEmail(user.getEmail());
        request.setUserAuthToken(user.getAuthToken());
        request.setRemoteId(remoteId);

        UpdateRemoteCodec codec = new UpdateRemoteCodec();
        HTTPTransport transport = new HTTPTransport(request.getUrl(), HTTPTransport.HttpMethod.PUT, request.getHeaders());

        ((BaseActivity)mContext).taskFragment.executeRequest(request, codec, transport, true,
                mContext.getString(R.string.progress_update_remote));
    }

    /**
     * Unlike the other remote calls, this sends no request itself. It starts
     * BoxRefreshTokenService with name, remote id, type and token as intent extras.
     */
    public static void updateRemoteWithUser(Context mContext, String remoteName, String remoteId, String remoteType, String token) {

        Intent serviceIntent = new Intent(mContext, BoxRefreshTokenService.class);
        serviceIntent.putExtra("Name", remoteName);
        serviceIntent.putExtra("RemoteId",remoteId);
        serviceIntent.putExtra("Type", remoteType);
        serviceIntent.putExtra("AccessToken", token);
        mContext.startService(serviceIntent);
    }

    /**
     * Scans the stored remotes linearly. If several share the name the last match wins, and the
     * result is null when none match or nothing is stored. name must be non-null whenever any
     * remote is stored.
     */
    public String getRemoteId(String name){
        String id =null;
        ArrayList<Remote> remotesList = (ArrayList<Remote>) Utils.retrieveObject(mContext, "remote_connections");
        if (remotesList != null && !remotesList.isEmpty()){
            for (Remote data:remotesList){
                if (name.equals(data.getName())){
                    id = data.getRemoteId();
                }
            }
        }
        return id;
    }

    /**
     * Same scan as getRemoteId, keyed by remote id and returning the last matching service type or
     * null; id must be non-null whenever remotes exist.
     */
    public String getServiceType(String id){
        String type = null;
        ArrayList<Remote> remotesList = (ArrayList<Remote>) Utils.retrieveObject(mContext, "remote_connections");
        if (remotesList != null && !remotesList.isEmpty()){
            for (Remote data:remotesList){
                if (id.equals(data.getRemoteId())){
                    type = data.getServiceType();
                }
            }
        }
        return type;
    }

    /**
     * Clears the cloud session in a fixed order. First the Google token, cloudType and the
     * download-progress state here and in the Drive and OneDrive wrappers. Then the Dropbox
     * logout, then the deletion of stored objects, and last a reset of the shared Model's cloud
     * folders, current path and storage options.
     */
    public void logout(BaseActivity activity){
        AppPreferences.getInstance(activity).putString("google_access_token", null);
        resetCloud();
        clearDownloadProgress();
        IAGDWrapper.getInstance(activity).clearDownloadProgress();
        OneDriveClient.getInstance(activity).downloadStates.clear();
        // This must run before "remote_connections" is deleted below, since its argument is read
        // from that stored object.
        IADropboxWrapper.getInstance(activity).logout(activity, (ArrayList<Remote>) Utils.retrieveObject(activity, "remote_connections"));
        Utils.deleteObject(activity, "file_item_details");
        Utils.deleteObject(activity, "remote_connections");
        Utils.deleteObject(activity, "cloud_folder_structure");
        Model.getInstance().clearCloudFolders();
        Model.getInstance().setCurrentCloudPath(null);
        Model.getInstance().resetStorageOptions();
    }

    public interface OnCloudFileSearchListener{
        void onSearchCompleted(BaseResponse response);
    }
}
