/*
 * Result of a rename: the cloud type, a status code, the new name and the renamed path, linked to
 * its Request through the superclass.
 */
package com.rendavan.iannotate.dto;

import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.Request;

public class RenameCloudFileResponse extends BaseResponse {
    private int cloudType;
    /**
     * Defaults to 0 if never set.
     */
    private int dropboxStatus;
    private String newName;
    /**
     * The new name and the renamed path are kept in separate fields, and both are null until set.
     */
    private String renamedPath;

    public RenameCloudFileResponse(Request request) {
        super(request);

    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public String getRenamedPath() {
        return renamedPath;
    }

    public void setRenamedPath(String renamedPath) {
        this.renamedPath = renamedPath;
    }

    public int getDropboxStatus() {
        return dropboxStatus;
    }

    public void setDropboxStatus(int dropboxStatus) {
        this.dropboxStatus = dropboxStatus;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

}
