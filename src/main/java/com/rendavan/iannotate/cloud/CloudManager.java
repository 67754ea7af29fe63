/*
 * Process-wide helper for cloud storage accounts: it keeps the saved remote connections, the
 * open-file records and per-file download states, and sends remote create, update and delete
 * requests to the app's server. getInstance builds the single instance on its first call and then
 * deletes local copies of cloud files closed more than three days ago; later calls only swap in
 * the caller's Context, which every instance method uses. Provider listings are turned into
 * DropboxFile items, filtered by extension, and given a download state taken from the in-memory
 * map or from whether the file exists in external storage. The request methods need a BaseActivity
 * Context, whose task fragment runs the request and shows a progress message.
 */
package com.rendavan.iannotate.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.dto.CreateRemoteRequest;
import com.rendavan.iannotate.dto.DeleteRemoteRequest;
import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.UpdateRemoteRequest;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.parser.NoopResponseHandler;
import com.rendavan.iannotate.parser.RemoteSaveHandler;
import com.rendavan.iannotate.parser.RemoteUpdateHandler;
import com.rendavan.iannotate.service.BoxRefreshTokenService;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudManager {

    private static final String TAG = CloudManager.class.getSimpleName();

    /**
     * Upper-case extensions a listed file must have for filterSupportedFiles to keep it; the
     * file's extension is upper-cased before the lookup.
     */
    public static final List SUPPORTED_EXTENSIONS = Arrays.asList("PDF", "DOCX", "DOC", "PPT", "PPTX", "XLS", "XLSX", "RTF",
                                "JPG", "JPEG", "JPE", "JFIF", "PNG", "TIF", "TIFF", "GIF", "BMP", "DIB", "GDOC", "GSHEET", "GSLIDES");
    /**
     * Created lazily by getInstance and never reset, so the cleanup below runs once per process.
     */
    private static CloudManager instance = null;
    /**
     * Replaced on every getInstance call, so instance methods use whichever Context called last.
     */
    Context context;
    /**
     * Index of the selected item, -1 for none; hasSelection tests for this value.
     */
    public int selectedIndex = -1;
    // Download state per "fileId - remoteId"; 2 means the file is being downloaded
    public Map<String, Integer> downloadStates = new HashMap<String, Integer>();

    /**
     * Keys of the stored Open Cloud Files map are local file paths, and each value records when
     * that file was closed; -1 marks a file that is still open, as set by markFileOpened.
     */
    public static CloudManager getInstance(final Context context) {
        if (instance == null) {
            instance = new CloudManager();
            instance.context = context;
            CloudManager cloudManager = instance;
            DebugLog.debug();
            HashMap<String, CloudFileState> quickPreferences = (HashMap<String, CloudFileState>) IAnnotateUtils.loadObject(cloudManager.context, "Open Cloud Files");
            if (quickPreferences != null) {
                new StringBuilder("##Quick  preferences size ").append(quickPreferences.size());
                DebugLog.debug();
                ArrayList<String> keysToRemove = new ArrayList<String>();
                long currentTimeMillis = System.currentTimeMillis();
                Collection<CloudFileState> cloudFiles = quickPreferences.values();

                // Local copies of cloud files closed more than three days ago are deleted
                for (CloudFileState cloudFileState : cloudFiles) {
                    long timeClosedOn = cloudFileState.getTimeClosedOn();
                    // 259200000 ms is 3 × 24 × 60 × 60 × 1000. A file closed at time T qualifies
                    // once the clock passes T + 259200000, and files still open (-1) are skipped.
                    if (timeClosedOn != -1 && currentTimeMillis > timeClosedOn + 259200000) {
                        new StringBuilder("##Quick Delete file ").append(cloudFileState.getLocalFilePath());
                        DebugLog.debug();
                        File file = new File(cloudFileState.getLocalFilePath());
                        // Entries whose file is already gone stay in the map and are checked again
                        // the next time getInstance builds the instance.
                        if (file.exists()) {
                            // instance is already set here, so this call returns the same object
                            // and only sets its context again; the stored map is reloaded, the
                            // path is removed and the map is saved before the file itself is
                            // deleted.
                            CloudManager openFilesManager = CloudManager.getInstance((Activity) cloudManager.context);
                            String localFilePath = cloudFileState.getLocalFilePath();
                            HashMap<String, CloudFileState> openCloudFiles = (HashMap<String, CloudFileState>) IAnnotateUtils.loadObject(openFilesManager.context, "Open Cloud Files");
                            if (openCloudFiles != null) {
                                openCloudFiles.remove(localFilePath);
                                IAnnotateUtils.storeObject(openFilesManager.context, "Open Cloud Files", openCloudFiles);
                            }
                            // Only paths whose file was actually deleted are queued. They are
                            // removed after the loop because the map is being iterated through its
                            // values view.
                            if (file.delete()) {
                                keysToRemove.add(cloudFileState.getLocalFilePath());
                                new StringBuilder("##Quick removing preferences ").append(quickPreferences.size());
                                DebugLog.debug();
                            }
                        }
                    }
                }

                if (!keysToRemove.isEmpty()) {
                    for (String fileName : keysToRemove) {
                        quickPreferences.remove(fileName);
                    }
                    // The in-memory map is saved last, so the store ends up holding this map minus
                    // the deleted paths.
                    IAnnotateUtils.storeObject(cloudManager.context, "Open Cloud Files", quickPreferences);
                }
            }
        } else {
            instance.context = context;
        }

        return instance;
    }

    public static void deleteRemoteFile(final Context context, String remoteId) {
        DeleteRemoteRequest req = new DeleteRemoteRequest();
        User user = IAnnotateUtils.getCurrentUser(context);
        req.email = user.getEmail();
        req.token = user.getAuthToken();
        req.remoteId = remoteId;
        NoopResponseHandler responseHandler = new NoopResponseHandler();

        String name = req.getUrl();
        HTTPTransport.HttpMethod method = HTTPTransport.HttpMethod.DELETE;
        String[] names = {"Authorization"};
        // The header value reads Token token="token", email="email"; updateRemoteFile and
        // registerRemoteFile take their headers from the request's getHeaders instead.
        String[] values = {"Token token=\"" + req.token + "\", email=\"" + req.email + "\""};
        IannHttpPropertiesProvider header = new IannHttpPropertiesProvider(names, values);
        HTTPTransport transport = new HTTPTransport(name, method, header);
        ((BaseActivity)context).taskFragment.executeRequest(req, responseHandler, transport, true, context.getString(R.string.progress_delete_remote));
    }

    /**
     * Sends a PUT for the remote with the current user's email and token; RemoteUpdateHandler
     * handles the reply, and the progress string is shown while the request runs.
     */
    public static void updateRemoteFile(final Context context, String fileId, String remoteId) {
        UpdateRemoteRequest req = new UpdateRemoteRequest();
        req.remoteId = remoteId;
        User user = IAnnotateUtils.getCurrentUser(context);
        req.email = user.getEmail();
        req.token = user.getAuthToken();
        req.fileId = fileId;

        RemoteUpdateHandler responseHandler = new RemoteUpdateHandler();
        String name = req.getUrl();
        HTTPTransport.HttpMethod method = HTTPTransport.HttpMethod.PUT;
        IannHttpPropertiesProvider header = req.getHeaders();

        HTTPTransport transport = new HTTPTransport(name, method, header);
        ((BaseActivity)context).taskFragment.executeRequest(req, responseHandler, transport, true, context.getString(R.string.progress_update_remote));
    }

    public static void registerRemoteFile(final Context context, String name, String type, String token) {
        // A null or empty name sends nothing.
        if (!TextUtils.isEmpty(name)) {
            CreateRemoteRequest req = new CreateRemoteRequest();
            User user = IAnnotateUtils.getCurrentUser(context);
            req.email = user.getEmail();
            req.token = user.getAuthToken();
            req.remoteName = name;
            // The type argument is sent as remoteId and the token argument as fileId on the create
            // request.
            req.remoteId = type;
            req.fileId = token;
            req.isPublic = false;
            RemoteSaveHandler responseHandler = new RemoteSaveHandler();
            String url = req.getUrl();
            HTTPTransport.HttpMethod method = HTTPTransport.HttpMethod.POST;
            IannHttpPropertiesProvider header = req.getHeaders();
            HTTPTransport transport = new HTTPTransport(url, method, header);
            // Success is judged by CreatedStatusChecker, so only a 201 reply counts.
            transport.setResponseCodeValidator(new CreatedStatusChecker());
            ((BaseActivity)context).taskFragment.executeRequest(req, responseHandler, transport, true, context.getString(R.string.progress_register_remote));
        }
    }

    /**
     * Starts BoxRefreshTokenService with the four arguments under the extras Name, RemoteId, Type
     * and AccessToken, in that order, so refreshToken is the value stored under AccessToken.
     */
    public static void startTokenRefreshService(Context context, String serviceName, String serviceId, String boxId, String refreshToken) {
        Intent boxRefreshServiceIntent = new Intent(context, BoxRefreshTokenService.class);
        boxRefreshServiceIntent.putExtra("Name", serviceName);
        boxRefreshServiceIntent.putExtra("RemoteId", serviceId);
        boxRefreshServiceIntent.putExtra("Type", boxId);
        boxRefreshServiceIntent.putExtra("AccessToken", refreshToken);
        context.startService(boxRefreshServiceIntent);
    }

    /**
     * Builds a display name for a new connection to the given provider (0 Dropbox, 2 Google Drive,
     * 4 OneDrive, 5 Box) that no saved remote of the same service type already uses. With saved
     * names Dropbox and Dropbox - 1, provider 0 gives Dropbox - 2. Any other id leaves both the
     * name and the type null, so no remote matches and null is returned.
     */
    public final String getRemoteDisplayName(int cloudProviderId) {
        String displayName = null, serviceTypeRemoteFromId = null;

        switch (cloudProviderId) {
            case 0:
                displayName = context.getString(R.string.dropbox);
                serviceTypeRemoteFromId = "dropbox";
                break;
            case 2:
                displayName = context.getString(R.string.google_drive);
                serviceTypeRemoteFromId = "gdrive";
                break;
            case 4:
                displayName = context.getString(R.string.one_drive);
                serviceTypeRemoteFromId = "skydrive";
                break;
            case 5:
                displayName = context.getString(R.string.box);
                serviceTypeRemoteFromId = "box";
                break;
            default:
                break;
        }

        ArrayList<String> namesOfRemotes = new ArrayList<String>();
        ArrayList<Remote> remoteConnections = (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
        if (remoteConnections != null && !remoteConnections.isEmpty()) {
            for (Remote remote : remoteConnections) {
                if (remote.getServiceType().equals(serviceTypeRemoteFromId)) {
                    namesOfRemotes.add(remote.getName());
                }
            }
        }

        // Only a clash with the plain name starts numbering, and the lowest free suffix is taken
        // even if higher ones exist: saved names Dropbox and Dropbox - 2 give Dropbox - 1.
        if (namesOfRemotes.contains(displayName)) {
            for (int i = 1;; i++) {
                String nameWithSuffix = displayName + " - " + i;
                if (!namesOfRemotes.contains(nameWithSuffix)) {
                    displayName += " - " + i;
                    break;
                }
            }
        }

        return displayName;
    }

    /**
     * Scans every saved remote without stopping, so when several share the name the last one's id
     * is returned; returns null when none match or nothing is saved. A null name throws on equals
     * when any remotes are saved.
     */
    public final String getRemoteIdByName(String name) {
        String id = null;
        ArrayList<Remote> existingRemotes = (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
        if (existingRemotes != null && !existingRemotes.isEmpty()) {
            for (Remote aRemote : existingRemotes) {
                if (name.equals(aRemote.getName())) {
                    id = aRemote.getRemoteId();
                }
            }
        }
        return id;
    }

    /**
     * Keeps folders and any file whose MIME type is set and whose path has a supported extension,
     * recording the upper-cased extension as its file type; for example /Docs/Report.pdf gives
     * pdf, then PDF. Each non-folder item must be a DropboxFile. The result is then given download
     * states as provider 0.
     */
    public final ArrayList filterSupportedFiles(ArrayList listFiles, Context context) {
        ArrayList filteredList = new ArrayList();
        if (listFiles != null && !listFiles.isEmpty()) {
            Iterator<IAnnotateFile> iterator = listFiles.iterator();
            while (iterator.hasNext()) {
                IAnnotateFile next = iterator.next();
                if (next.isFolder()) {
                    filteredList.add(next);
                } else {
                    DropboxFile dropboxFile = (DropboxFile) next;
                    if (dropboxFile.getMimeType() != null) {
                        String pdfName = dropboxFile.getCloudPath();
                        // Takes the text after the last dot. With no dot, lastIndexOf gives -1,
                        // the whole path is taken, it matches no extension and the file is
                        // dropped.
                        String extension = pdfName.substring(pdfName.lastIndexOf(".") + 1, pdfName.length());
                        if (SUPPORTED_EXTENSIONS.contains(extension.toUpperCase())) {
                            dropboxFile.setFileType(extension.toUpperCase());
                            filteredList.add(dropboxFile);
                        }
                    }
                }
            }
        }

        updateDownloadStates(0, filteredList, context);

        return filteredList;
    }

    /**
     * Turns Dropbox API entries, folders included, into DropboxFile items. The last path segment
     * becomes the name and a relative File, and the full path serves as both cloud path and id.
     * Each item is tagged with the current Dropbox connection's name and the id found for that
     * name. Null or empty input gives an empty list.
     */
    public final ArrayList toDropboxFiles(List entries) {
        ArrayList result = new ArrayList();
        if (entries != null && !entries.isEmpty()) {
            String name;
            DropboxFile file;
            String dropboxName;
            String localFileName;
            File fileToSave;

            for (com.dropbox.client2.DropboxAPI.Entry entry : (List<com.dropbox.client2.DropboxAPI.Entry>) entries) {
                file = new DropboxFile();
                localFileName = entry.path.substring(entry.path.lastIndexOf("/") + 1, entry.path.length());
                fileToSave = new File(localFileName);
                file.setFile(fileToSave);
                name = fileToSave.getName();
                file.setName(name);
                new StringBuilder("Dropbox file size ").append(entry.bytes);
                DebugLog.trace();
                file.setSize(entry.bytes);
                file.setCloudPath(entry.path);
                file.setId(entry.path);
                file.setFolder(entry.isDir);
                file.setMimeType(entry.mimeType);
                dropboxName = IAnnotateUtils.getRemoteNameById(context, AppPreferences.getInstance(context).getString("current_dropbox_id"));
                file.setDropboxName(dropboxName);
                file.setDropboxId(getRemoteIdByName(dropboxName));
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Sets each item's download state for provider 0 (Dropbox) or 5 (Box). Local copies are looked
     * for under the external files directory in cloud/user-email/current-remote-id/, followed by
     * the Dropbox cloud path or, for Box, parentId/name. Every item must be a CloudFile, and also
     * a DropboxFile or a BoxFileItem to match the provider.
     */
    public final void updateDownloadStates(int cloudProviderId, ArrayList list, Context context) {
        User user = IAnnotateUtils.getCurrentUser(context);
        String id = user.getEmail();
        String currentRemoteId;
        String name;
        if (cloudProviderId == 0) {
            currentRemoteId = AppPreferences.getInstance(null).getString("current_dropbox_id");
            name = context.getExternalFilesDir(null).getPath() + "/cloud/" + id + "/" + currentRemoteId;
        } else if (cloudProviderId == 5 && list != null && !list.isEmpty()) {
            currentRemoteId = AppPreferences.getInstance(this.context).getString("current_box_id");
            name = context.getExternalFilesDir(null).getPath() + "/cloud/" + id + "/" + currentRemoteId;
            DebugLog.debug();
        } else {
            currentRemoteId = "";
            name = "";
        }

        if (list != null && !list.isEmpty()) {
            Iterator<IAnnotateFile> iterator = list.iterator();
            while (iterator.hasNext()) {
                IAnnotateFile file = iterator.next();
                String fileId = "";
                String remoteId = "";
                if (cloudProviderId == 0) {
                    fileId = ((DropboxFile) file).getCloudPath();
                    // Keeps the path from its first slash, so a path such as /Docs/a.pdf is used
                    // whole; a path without a slash makes substring throw.
                    remoteId = fileId.substring(fileId.indexOf("/"));
                } else if (cloudProviderId == 5) {
                    StringBuilder absoluteRemoteFilePath = new StringBuilder();
                    absoluteRemoteFilePath.append(((BoxFileItem) file).getParentId()).append("/").append(file.getName());
                    remoteId = absoluteRemoteFilePath.toString();
                    fileId = ((BoxFileItem) file).getId();
                }

                new StringBuilder("#####File path ").append(name).append("/").append(remoteId);
                DebugLog.trace();
                File fileToSave = new File(name + "/" + remoteId);
                // Uses the same key format as markDownloading and clearDownloadState, paired with
                // the current remote id. A missing key counts as 1, and a stored 2 wins over the
                // disk check, so a file still downloading shows as 2 even if its local file
                // already exists.
                String remoteFileKey = fileId + " - " + currentRemoteId;
                int downloadState = this.downloadStates.containsKey(remoteFileKey) ?
                                    this.downloadStates.get(remoteFileKey) :
                                    1;

                // 1: not downloaded, 2: downloading, 3: downloaded
                if (downloadState == 2) {
                    ((CloudFile) file).setDownloadState(2);
                } else if (fileToSave.exists()) {
                    ((CloudFile) file).setDownloadState(3);
                    // When a local copy is found, it also replaces the item's File and its
                    // absolute path is recorded as the local path.
                    file.setFile(fileToSave);
                    ((CloudFile) file).setLocalPath(fileToSave.getAbsolutePath());
                } else {
                    ((CloudFile) file).setDownloadState(1);
                }
            }
        }
    }

    /**
     * Records the local file as open by setting its close time to -1, so the startup cleanup skips
     * it. A new path stores the given state; for a known path only the stored state is updated and
     * the argument is discarded. The whole map is saved back each time.
     */
    public final void markFileOpened(CloudFileState cloudFileState, String localFilePath) {
        HashMap<String, CloudFileState> openCloudFiles = (HashMap<String, CloudFileState>) IAnnotateUtils.loadObject(context, "Open Cloud Files");
        if (openCloudFiles == null) {
            openCloudFiles = new HashMap<>();
        }
        if (!openCloudFiles.containsKey(localFilePath)) {
            cloudFileState.setTimeClosedOn(-1L);
            openCloudFiles.put(localFilePath, cloudFileState);
        } else {
            CloudFileState existingCloudFileState =  openCloudFiles.get(localFilePath);
            existingCloudFileState.setTimeClosedOn(-1L);
        }
        IAnnotateUtils.storeObject(context, "Open Cloud Files", openCloudFiles);
    }

    /**
     * State 2 keeps the file shown as downloading in updateDownloadStates until clearDownloadState
     * removes the key; remoteId must match the current remote id used there.
     */
    public final void markDownloading(String fileId, String remoteId) {
        downloadStates.put(fileId + " - " + remoteId, 2);
    }

    public final boolean hasSelection() {
        return selectedIndex != -1;
    }

    /**
     * As in getRemoteIdByName, the last matching remote wins and null means no match.
     */
    public final String getServiceTypeByRemoteId(String remoteId) {
        String serviceType = null;
        ArrayList<Remote> existingRemotes = (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
        if (existingRemotes != null && !existingRemotes.isEmpty()) {
            for (Remote aRemote : existingRemotes) {
                if (remoteId.equals(aRemote.getRemoteId())) {
                    serviceType = aRemote.getServiceType();
                }
            }
        }
        return serviceType;
    }

    /**
     * Works like toDropboxFiles but skips folder entries and leaves the id unset.
     */
    public final ArrayList toDropboxFilesNoFolders(List entries) {
        DropboxFile file;
        String localFileName, name;
        File fileToSave;
        String dropboxName;
        ArrayList result = new ArrayList();
        if (entries != null && !entries.isEmpty()) {
            for (com.dropbox.client2.DropboxAPI.Entry entry : (List<com.dropbox.client2.DropboxAPI.Entry>) entries) {
                if (!entry.isDir) {
                    file = new DropboxFile();
                    localFileName = entry.path.substring(entry.path.lastIndexOf("/") + 1, entry.path.length());
                    fileToSave = new File(localFileName);
                    file.setFile(fileToSave);
                    name = fileToSave.getName();
                    file.setName(name);
                    new StringBuilder("Dropbox file size ").append(entry.bytes);
                    DebugLog.trace();
                    file.setSize(entry.bytes);
                    file.setCloudPath(entry.path);
                    file.setFolder(entry.isDir);
                    file.setMimeType(entry.mimeType);
                    dropboxName = IAnnotateUtils.getRemoteNameById(context, AppPreferences.getInstance(context).getString("current_dropbox_id"));
                    file.setDropboxName(dropboxName);
                    file.setDropboxId(getRemoteIdByName(dropboxName));
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * Once the key is removed, updateDownloadStates falls back to checking the disk for this file.
     */
    public final void clearDownloadState(String fileId, String remoteId) {
        downloadStates.remove(fileId + " - " + remoteId);
    }
}
