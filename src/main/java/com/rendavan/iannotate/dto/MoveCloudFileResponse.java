/*
 * Result of a move request: the moved files as CloudFile entries, the cloud type and two int
 * status codes. It is linked to the originating Request through the superclass.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.CloudFile;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Request;

import java.util.ArrayList;

public class MoveCloudFileResponse extends BaseResponse {
    /**
     * Null until set, so a response whose list was never filled returns null rather than an empty
     * list.
     */
    private ArrayList<CloudFile> movedFiles;
    private int cloudType;
    /**
     * Both status fields default to 0 when not set, and their meaning comes from the code that
     * fills them.
     */
    private int dropboxStatus;
    private int iaFileStatus;

    public MoveCloudFileResponse(Request request) {
        super(request);
    }

    public ArrayList<CloudFile> getMovedFiles() {
        return movedFiles;
    }

    public void setMovedFiles(ArrayList<CloudFile> movedFiles) {
        this.movedFiles = movedFiles;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public int getDropboxStatus() {
        return dropboxStatus;
    }

    public void setDropboxStatus(int dropboxStatus) {
        this.dropboxStatus = dropboxStatus;
    }

    public int getIaFileStatus() {
        return iaFileStatus;
    }

    public void setIaFileStatus(int iaFileStatus) {
        this.iaFileStatus = iaFileStatus;
    }

}
