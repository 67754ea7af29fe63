/*
 * Describes a move of one or more files to a target given by path or by folder id, together with
 * the cloud type. It is a BaseRequest whose name is chosen by the caller at construction.
 */
package com.rendavan.iannotate.dto;

import com.rendavan.iannotate.model.IAnnotateFile;
import com.dorvidex.android.library.whistle.model.BaseRequest;

import java.util.ArrayList;

public class MoveCloudFileRequest extends BaseRequest {
    private String targetPath;
    private int cloudType;
    private String iaTargetFolderId;
    /**
     * Null until setMoveFileList is called, so any reader must handle null.
     */
    private ArrayList<IAnnotateFile> moveFileList;
    /**
     * Evaluates to the simple class name MoveCloudFileRequest. The constructor does not apply it,
     * so a caller passes it in if this name is wanted.
     */
    public static final String REQUEST_NAME = MoveCloudFileRequest.class.getSimpleName();

    public MoveCloudFileRequest(String name) {
        super(name);
    }

    public ArrayList<IAnnotateFile> getMoveFileList() {
        return moveFileList;
    }

    public void setMoveFileList(ArrayList<IAnnotateFile> moveFileList) {
        this.moveFileList = moveFileList;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public String getIaTargetFolderId() {
        return iaTargetFolderId;
    }

    public void setIaTargetFolderId(String iaTargetFolderId) {
        this.iaTargetFolderId = iaTargetFolderId;
    }

}
