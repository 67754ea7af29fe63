/*
 * Otto subscriber that applies cloud events to a ConnectionFileBrowserFragment's file list. It
 * forwards Box token refresh requests to CloudManager. For download progress, saved files and
 * session updates, it finds the listed entry with the same cloud file id, sets its download state
 * and notifies the fragment's adapter when one exists. It reads and writes the fragment's files
 * and adapter fields directly, so these events change what the browser shows.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.eventbus.FileEvent;
import com.rendavan.iannotate.eventbus.FileInfoEvent;
import com.rendavan.iannotate.eventbus.FileSaveEvent;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.eventbus.ToolEvent;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.util.DebugLog;

import java.util.Iterator;

final class CloudEventHandler {

    private final ConnectionFileBrowserFragment fragment;

    CloudEventHandler(ConnectionFileBrowserFragment fragment2) {
        this.fragment = fragment2;
    }
    
    @com.squareup.otto.Subscribe
    public void OnUpdateBoxAccessTokenEvent(FileInfoEvent fileInfoEvent) {
        DebugLog.debug();
        // Hands the event to the token refresh service under the "box" provider.
        CloudManager.startTokenRefreshService(fragment.getActivity(), fileInfoEvent.path, fileInfoEvent.mimeType, "box",fileInfoEvent.title);
        
    }
    
    @com.squareup.otto.Subscribe
    public void onCloudFileDownloadComplete(FileEvent fileEvent) {
        DebugLog.info();
        IAnnotateFile file = fileEvent.file;
        // While loading, the fragment updates the entry itself from the event's page value; once
        // the event is no longer loading, the matching entry is found here.
        if (fileEvent.loading) {
            if (file instanceof CloudFile) {
                fragment.updateDownloadState(fileEvent.page, file);
                // The adapter can be null here, so the list is refreshed only once one has been
                // set.
                if(fragment.adapter!= null) {
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (file instanceof CloudFile) {
                String id = ((CloudFile) file).getCloudFileId();
                if (fragment.files != null && !fragment.files.isEmpty()) {

                    // The search stops at the first id match that is one of the four cloud file
                    // types; a match of any other type lets the loop go on.
                    Iterator iterator = fragment.files.iterator();
                    while (iterator.hasNext()) {
                        IAnnotateFile next = (IAnnotateFile) iterator.next();

                        // Every entry is cast to CloudFile, so files must hold only cloud files
                        // when this runs.
                        String fileId = ((CloudFile)next).getCloudFileId();

                        if (id.equals(fileId)) {

                            if (next instanceof DropboxFile) {
                                ((DropboxFile)next).setDownloadState(fileEvent.page);
                                break;
                            } else if (next instanceof GDFile) {
                                ((GDFile)next).setDownloadState(fileEvent.page);
                                break;
                            } else if (next instanceof BoxFileItem) {
                                ((BoxFileItem)next).setDownloadState(fileEvent.page);
                                break;
                            } else if (next instanceof OneDriveFile) {
                                ((OneDriveFile)next).setDownloadState(fileEvent.page);
                                break;
                            }
                        }


                    }
                    // The adapter is notified after the loop even when no entry matched.
                    if(fragment.adapter!= null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onFileStateUpdate(FileSaveEvent event) {
        new StringBuilder("onFileStateUpdate, ").append(event.file);
        DebugLog.debug();
        IAnnotateFile file = event.file;

        // Events without a cloud file are ignored.
        if (file instanceof CloudFile) {
            Iterator iterator = fragment.files.iterator();

            while (iterator.hasNext()) {
                IAnnotateFile item = (IAnnotateFile) iterator.next();

                // Only the first entry whose cloud file id equals the saved file's id is updated;
                // the break skips the rest of the list.
                if (item instanceof CloudFile && ((CloudFile)file).getCloudFileId().equals(((CloudFile) item).getCloudFileId())) {
                    ((CloudFile)item).setDownloadState(2);
                    if(fragment.adapter!= null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onSessionDocumentUpdateEvent(ToolEvent event) {
        // Only mode 6 events update the session file: once the document holds its file, the
        // listed cloud file is shown as local.
        if (event.mode == 6) {
            if (event.pageInfo.getPdfFile() != null) {
                fragment.updateSessionFile(event.pageInfo.getDocumentIdentifier(), CloudFile.DOWNLOAD_STATE_IN_LOCAL);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onSessionUpdateEvent(NoteChangeEvent event) {
        // As with tool events, only index 1 note changes that carry a PDF file mark the note's
        // document with DOWNLOAD_STATE_IN_LOCAL.
        if (event.index == 1) {
            if (event.note.getPdfFile() != null) {
                fragment.updateSessionFile(event.note.getDocumentIdentifier(), CloudFile.DOWNLOAD_STATE_IN_LOCAL);
            }
        }
    }

}
