/*
 * Describes the rename of a single file: the file itself, its new name and path, the cloud type, a
 * change key and a file id. It is a BaseRequest whose name is chosen at construction.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.dorvidex.android.library.whistle.model.BaseRequest;

public class RenameCloudFileRequest extends BaseRequest {
    /**
     * The file being renamed, kept by reference and null until set.
     */
    private IAnnotateFile renameFile;
    private int cloudType;
    private String newName;
    private String newPath;
    /**
     * The change key and the file id are plain strings passed through as given, and nothing here
     * checks that either is set.
     */
    private String changeKey;
    private String iaFileId;
    /**
     * Holds the string RenameCloudFileRequest from getSimpleName, and the constructor does not
     * apply it on its own.
     */
    public static final String REQUEST_NAME = RenameCloudFileRequest.class.getSimpleName();

    public RenameCloudFileRequest(String name) {
        super(name);

    }

    public IAnnotateFile getRenameFile() {
        return renameFile;
    }

    public void setRenameFile(IAnnotateFile renameFile) {
        this.renameFile = renameFile;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public String getChangeKey() {
        return changeKey;
    }

    public void setChangeKey(String changeKey) {
        this.changeKey = changeKey;
    }

    public String getIaFileId() {
        return iaFileId;
    }

    public void setIaFileId(String iaFileId) {
        this.iaFileId = iaFileId;
    }

}
